/* jcsdk stand-in: written by the server-requests work */
