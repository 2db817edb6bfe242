/*
 * Four parallel static byte tables of 26 entries each, meant to be read at the same position; only
 * types is final, so the other three references can be reassigned.
 */
package unnamed;

public final class LookupTables
{
    public static final byte[] types = new byte[]
    {   10, 10, 2, 2, 21, 21, 36, 37,
        38, 39, 40, 41, 42, 43, 0,
        0, 6, 6, 7, 7, 11, 11, 9, 9, 12, 12
    };
    public static byte[] layers = new byte[]
    {
        0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4
    };
    public static byte[] columns = new byte[]
    {
        9, 11, 9, 7, 11, 7, 9, 10, 8, 9, 8, 10, 8, 10,
        9, 9, 11, 11, 7, 7, 8, 10, 6, 6, 12, 12
    };
    public static byte[] rows = new byte[]
    {
        9, 9, 11, 11, 11, 9, 8, 10, 10, 12, 9, 9, 11, 11,
        9, 11, 9, 11, 9, 11, 10, 10, 9, 11, 9, 11
    };
    
    public LookupTables() { }
}
