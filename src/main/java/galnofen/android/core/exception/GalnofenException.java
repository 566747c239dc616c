package galnofen.android.core.exception;

/**
 * This is the base exception used when Galnofen encounters an exception during execution.
 *
 */
public class GalnofenException extends Exception {
    public Throwable encapsulatedException;

    /**
     * Constructor
     *
     * @param detailMessage the detail message of the exception
     */
    public GalnofenException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create exception with detail message and exception thrown
     *
     * @param detailMessage the detail message of the exception
     * @param throwable the original throwable exception
     */
    public GalnofenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        setEncapsulatedException(throwable);
    }

    /**
     * Create exception with throwable parameter
     *
     * @param throwable the original throwable exception
     */
    public GalnofenException(Throwable throwable) {
        super(throwable);
        setEncapsulatedException(throwable);
    }


    /**
     * Nested GalnofenExceptions are unwrapped, so encapsulatedException is the innermost
     * non-Galnofen throwable, or the innermost GalnofenException when it wraps nothing.
     */
    private void setEncapsulatedException(Throwable throwable) {
        if(throwable instanceof GalnofenException) {
            GalnofenException galnofenException = (GalnofenException) throwable;
            if(galnofenException.hasEncapsulatedException()) {
                encapsulatedException = galnofenException.getEncapsulatedException();
            } else {
               encapsulatedException = galnofenException;
            }
        }else{
            // A null throwable leaves encapsulatedException null, so toString and getCause fall
            // back to the superclass.
            encapsulatedException = throwable;
        }
    }

    /**
     * Flag to determine if there is an exception that is encapsulated and
     * thrown as Munerisexception
     *
     * @return wherther there is an encapsulated exception
     */
    public boolean hasEncapsulatedException() {
        return getEncapsulatedException() != null;
    }

    /**
     * get the encapsulated exception
     *
     * @return the throwable exception
     */
    public Throwable getEncapsulatedException() {
        return encapsulatedException;
    }

    /**
     * Get the exception message details
     *
     * @return the string representation of the exception
     */
    @Override
    public String toString() {
        return hasEncapsulatedException()? encapsulatedException.toString(): super.toString();
    }

    /**
     * get the actual cause that initiate the excpetion
     *
     * @return the throwable origincal exception
     */
    @Override
    public Throwable getCause() {
        // This returns the wrapped exception's own cause, not the wrapped exception, so it is null
        // when that exception has no cause.
        return hasEncapsulatedException()? encapsulatedException.getCause(): super.getCause();
    }
}
