/**
 * Task whose run does nothing and whose accepts rejects every object.
 */
public class IdleTask extends Task implements Runnable {
    public final void run() {
    }
    
    public final boolean accepts(final Object obj) {
        return false;
    }
}
