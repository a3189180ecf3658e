package com.valbeza.lang;

/**
 * Lets other threads, the Swing thread above all, run between the steps of a long loop.
 */
public class TimeSharer {

   /**
    * Gives up the rest of this thread's time slice.
    */
   public static void yield() {
      // This is only a hint to the scheduler. It may return at once without any other thread
      // running.
      Thread.yield();
   }
}
