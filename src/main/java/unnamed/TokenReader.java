/*
 * Splits a string into successive pieces at each occurrence of a delimiter, consuming the text as
 * it goes.
 */
package unnamed;

public final class TokenReader {
    
    private String text;
    private String delimiter;
    
    public TokenReader() {
    }
    
    public TokenReader(String input, String delim) {
        text = input;
        delimiter = delim;
    }
    
    public final boolean hasMore() {
        return text != null;
    }
    
    /**
     * The last piece sets text to null, which ends hasMore. For example "a  b" with delimiter " "
     * yields "a", "" and "b", and a trailing delimiter yields a final empty token.
     */
    public final String next() {
        String token;
        int delimIndex;
        if((delimIndex = text.indexOf(delimiter)) != -1) {
            token = text.substring(0, delimIndex);
            text = text.substring(delimIndex + delimiter.length());
        } else {
            token = text;
            text = null;
        }
        return token;
    }
    
}
