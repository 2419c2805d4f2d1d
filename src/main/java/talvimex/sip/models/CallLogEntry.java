/*
 * Plain holder of one call-log row's display values as public text fields.
 */
package talvimex.sip.models;

public class CallLogEntry {

    public String callee;
    public String call_date;
    public String cost_money;
    public String call_time;
    public String duration;  //通话时长
    
    
}
