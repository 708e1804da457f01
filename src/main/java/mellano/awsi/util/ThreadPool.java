package mellano.awsi.util;

/**
 * Trivial implementation of a pool of class Thread meant to decrease thread creation lag
 */
public class ThreadPool
{
   /**
    * Default size of a thread pool (when none was specified at the pool creation)
    */
   static public final int DEFAULT_POOL_SIZE = 10;
   
   /**
    * internal, used to number the threads uniquely
    */   
   private static int totalThreads = 0;
   
   /**
    * Threads to be handled by this pool
    */
   HandleThread[] threads;
   
   /**
    *
    * Universal thread handler created once, used repeatedly
    */
   private class HandleThread extends Thread
   {
     /**
      * internal, unique number of this thread
      */
      int id;
     /**
      * internal flag to decide if the start should be called
      */
      private boolean started = false;

      /**
       * internal flag:
       * true if the thread is initialized and waiting for the code to execute (suspended)
       */
      private boolean suspended = false;
      /**
       * private flag set if the thread is marked as "finished with" meaning NOT returned 
       * to the pool to put anither "job"
       */
      boolean dead = false;
      /**
       * Code handler for this "job"/"thread"
       */
      Processor processor = null;
      /**
       * The object parameter for the above
       */
      Object object = null;

      /**
       * During creation thread becomes alive but suspended
       */
      synchronized void waitFor() // wait suspended 2 process ...
      {
         // The loop repeats the wait after spurious wakeups and ignores interrupts.
         while( this.suspended )
         {
            try
            {
               this.wait();
            }
            catch( InterruptedException iex ) { }
         }
      }

      /**
       * Take it out from wait state:
       * 1) IF started: set the flag to false meaning the thread is started and READY to do the job and
       *                notify the waiting thread
       * 2) IF NOT started: make it started Set the start flag and start the thread
       */
      synchronized void wakeUp()
      {
          // The first wakeUp starts the thread, which runs its job at once because suspended
          // starts false; later calls clear suspended and notify the waiting thread.
          if (this.started)
          {
              this.suspended = false;
              this.notify();
          }
          else
          {
              this.started = true;
              this.start();
          }
      }

      /**
       * Wait;
       * process in the loop;
       * do the job and back top the pool,
       * wait again
       * ...
       */
      public void run()
      {
        do
        {
          try
          {
            this.waitFor();       // wait to be woken up (see wakeUp())
            if( this.processor != null )
            {
               this.processor.process( this.object );
            }
          }
          catch( Throwable t )
          {
            // After a failure the thread is marked dead, so it is not returned to the pool, and
            // the error is rethrown, ending its run loop.
            this.suspended = true;
            this.dead = true;
            ThreadPool.this.finished( this );
            throw t;
          }

          // suspended must be set before finished makes the thread available, so a wakeUp arriving
          // afterwards clears it and waitFor does not block.
          this.suspended = true;  // in case of premature call to wakeUp in this.finished
          ThreadPool.this.finished( this );  // return back to the "queue"
        }
        while( !this.dead );
      }
   }
   /**
    * Create a pool of (poolSize) threads marked as "this.deamon" (or not, depending on flag passed)
    * @param poolSize the size of the pool
    * @param deamon if you wanna loose your data set it "true" and depend on System.exit( 0 ) :-)
    */
   public ThreadPool( int poolSize, boolean deamon )
   {
      if( poolSize <= 0 )
      {
         // A non-positive size falls back to DEFAULT_POOL_SIZE (10).
         poolSize = DEFAULT_POOL_SIZE;
      }
      this.threads = new HandleThread[ poolSize ];
      // Idle threads sit in threads[0..pointer-1], so after this loop every new thread is idle and
      // not yet started.
      this.pointer = 0;
      while( this.pointer < poolSize )
      {
         this.threads[ this.pointer ] = new HandleThread();
         this.threads[ this.pointer ].id = this.totalThreads++;
         this.threads[this.pointer].setDaemon(deamon);
         ++pointer;
      }
   }
   /**
    * Creates a pool of (poolSize)  "standalone" (deamon=false) threads
    * @param poolSize the size of this ThreadPool
    */
   public ThreadPool( int poolSize )
   {
      this( poolSize, false );
   }

   /**
    * internal used safely as synchronized pointer
    */
   int pointer = 0;

   private synchronized HandleThread getThread()
   {
      HandleThread thread = null;
      // The pool works as a stack of idle threads; when it is empty a new thread is made, and
      // setDaemon is not called on it.
      if( this.pointer > 0 )
      {
         thread = this.threads[ --this.pointer ];
         this.threads[ this.pointer ] = null;
      }
      else
      {
         thread = new HandleThread();
         thread.id = this.totalThreads++;
      }
      return thread;
   }

   /**
    * MUST BE synchronized: we (may) share the instance variable (incrementing)
    */
   protected synchronized void finished( HandleThread thread )
   {
      // A returning thread with no free slot is marked dead, so its run loop ends.
      if( !thread.dead && this.pointer < this.threads.length )
      {
         // The job references are cleared so finished objects are not kept by idle threads.
         thread.processor = null;
         thread.object = null;
         this.threads[ this.pointer++ ] = thread;
      }
      else
      {
         thread.dead = true;
      }
   }

   /**
    * Put the thread we found into the task
    * @param processor a code to execute
    * @param object a parameter for this code
    * @param endThread a flag to indicate "to be reused when it is done" (false) or 
    * "one time only, then die"
    */
   public void put( Processor processor, Object object, boolean endThread )
   {
      HandleThread thread = this.getThread();
      thread.processor = processor;
      thread.object = object;
      if( endThread )
      {
         // Marked dead before wakeUp, so the run loop ends after this one job.
         thread.dead = true;
      }
      thread.wakeUp();
   }
   /**
    * Put REUSABLE task into the pool: 
    * run the "process" of the processor with the given object
    * @param processor will be executed
    * @param object param only
    */
   public void put( Processor processor, Object object )
   {
       this.put( processor, object, false );
   }
   /**
    * Put REUSABLE self processing task:
    * run the "process" of the parameter and pass the parameter itself
    * @param selfProcessor will be executed
    */
   public void put( Processor selfProcessor )
   {
      // The processor receives itself as its own argument.
      this.put( selfProcessor, selfProcessor );
   }
}
