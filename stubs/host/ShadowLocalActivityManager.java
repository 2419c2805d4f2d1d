package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: Android's LocalActivityManager (the children of an ActivityGroup), which
 * Robolectric cannot run (its startActivity fails inside ActivityThread). Registered for every
 * test and the start in src/test/resources/robolectric.properties.
 * startActivity(tag, intent) builds the child with Robolectric.buildActivity, makes the manager's
 * group (its field mParent) the child's parent, creates and starts it and takes it to resumed
 * while the group is resumed (never made visible: the group shows the child's window), keeps it
 * by tag and answers with the child's window; the child shown before is paused. A tag started
 * again with an equal intent (Intent.filterEquals) brings back its child, another intent
 * replaces it. The group's resume, pause, stop and destroy reach the children as on a device.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private static final int STARTED = 1, RESUMED = 2, STOPPED = 3;

	private static final class Child {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int state;
	}

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, Child> children = new LinkedHashMap<>();
	private Child current;
	private boolean groupResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Child child = children.get(id);
		// Intent flags are never read here. Android's LocalActivityManager recreates a child
		// started with an equal intent when FLAG_ACTIVITY_CLEAR_TOP is set, and with
		// FLAG_ACTIVITY_SINGLE_TOP hands it the new intent through onNewIntent. In this stub an
		// equal intent always brings back the existing child, and that child gets no new intent.
		if (child != null && !child.intent.filterEquals(intent)) {
			children.remove(id);
			destroy(child);
			if (current == child) {
				current = null;
			}
			child = null;
		}
		if (child == null) {
			child = new Child();
			child.controller = Robolectric.buildActivity(activityClass(intent), intent);
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			Shadows.shadowOf(child.controller.get()).setParent(parent);
			children.put(id, child);
		}
		child.intent = intent;
		Child previous = current;
		current = child;
		if (previous != null && previous != child) {
			pause(previous);
		}
		if (current == child) { // unless the pause above started another child
			if (child.state == 0) {
				child.state = STARTED;
				child.controller.create().start().postCreate(null);
			}
			if (groupResumed && current == child) {
				resume(child);
			}
		}
		return child.controller.get().getWindow();
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no activity " + intent.getComponent(), e);
		}
	}

	private static void resume(Child child) {
		if (child.state == STOPPED) {
			child.state = STARTED;
			child.controller.restart();
		}
		if (child.state == STARTED) {
			child.state = RESUMED;
			child.controller.resume().postResume();
		}
	}

	private static void pause(Child child) {
		if (child.state == RESUMED) {
			child.state = STARTED;
			child.controller.pause();
		}
	}

	private static void stop(Child child) {
		pause(child);
		if (child.state == STARTED) {
			child.state = STOPPED;
			child.controller.stop();
		}
	}

	private static void destroy(Child child) {
		stop(child);
		if (child.state != 0) {
			child.state = 0;
			child.controller.destroy();
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.controller.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		Child child = children.get(id);
		return child == null ? null : child.controller.get();
	}

	@Implementation
	protected void dispatchResume() {
		groupResumed = true;
		if (current != null) {
			resume(current);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		groupResumed = false;
		if (current != null) {
			pause(current);
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (Child child : new ArrayList<>(children.values())) {
			stop(child);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (Child child : new ArrayList<>(children.values())) {
			destroy(child);
		}
		children.clear();
		current = null;
	}
}
