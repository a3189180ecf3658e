package com.valbeza.JExpress;

import com.valbeza.io.Log;

/**
 * Records one status message, such as the start of an installation, in the status log.
 */
public class JExpressStatusLog {

   public static final String StatusLogName = "status";

   public JExpressStatusLog(String message) {
      Log log = new Log(StatusLogName);
      // Logging is switched on for this log, and the log is ended after its one message.
      log.setLogging(true);
      log.write(message);
      log.end();
   }
}
