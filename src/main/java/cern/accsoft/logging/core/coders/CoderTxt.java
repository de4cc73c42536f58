/*
 * Contract for a two-way text conversion of values of type T, with baseClass naming the handled
 * type. Both exception types extend RuntimeException and only wrap a cause, so the throws clauses
 * are not enforced by the compiler.
 */
package cern.accsoft.logging.core.coders;

public interface CoderTxt<T> {

    public String encode(T object) throws EncodingException;

    public T parse(String string) throws ParsingException;

    public Class<T> baseClass();

    public class ParsingException extends RuntimeException {

        private static final long serialVersionUID = 5001491564687950090L;

        public ParsingException(Throwable cause) {
            super(cause);
        }

    }

    public class EncodingException extends RuntimeException {

        private static final long serialVersionUID = 693550181673404006L;

        public EncodingException(Throwable cause) {
            super(cause);
        }

    }

}
