/*
 * Reads one level from the /levels.txt resource into three parallel byte arrays, each tileCount
 * long, giving a layer, column and row per tile. loadLevel skips the blocks of earlier levels,
 * then reads a tile count line and three comma-separated number lines, closes the resource and
 * parses each line into its array. readLine supplies the lines and returns null for blank or
 * space-led ones, which the reading loops pass over.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

public final class LevelLoader {
    
    /**
     * Number of tiles in the loaded level; it is 0 and the arrays are empty until loadLevel runs.
     */
    public int tileCount = 0;
    public byte[] layers = new byte[tileCount];
    public byte[] columns = new byte[tileCount];
    public byte[] rows = new byte[tileCount];
    
    public LevelLoader() {
    }
    
    /**
     * Returns null when the first character is end of stream, LF, CR or a space, with only that
     * character consumed, so blank or space-led lines read as null. Otherwise it collects
     * characters up to LF or end of stream and drops every CR, so the input "1,2\r\n" yields
     * "1,2".
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        int first;
        if((first = reader.read()) == -1 || first == 10 || first == 13 || first == 32)
            return null;
        StringBuffer buffer = new StringBuffer("");
        for(; first != -1 && first != 10; first = reader.read()) {
            if(first != 13)
                buffer.append((char)first);
        }
        return buffer.toString();
    }
    
    public final void loadLevel(int level) throws IOException {
        InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/levels.txt"));
        String[] lines = new String[3];
        for(int j = 0; j < 3; j++)
            lines[j] = "";
        // Passes over five entries for each earlier level, so level 0 skips nothing and starts at
        // the first block.
        for(int j = 0; j < level; j++) {
            for(int i = 0; i < 5; i++) {
                while(readLine(reader) == null)
                    readLine(reader);
            }
        }
        // One further line is passed over before the tile count line is read.
        while(readLine(reader) == null)
            readLine(reader);
        String countLine;
        while((countLine = readLine(reader)) == null)
            readLine(reader);
        while((lines[0] = readLine(reader)) == null)
            lines[0] = readLine(reader);
        while((lines[1] = readLine(reader)) == null)
            lines[1] = readLine(reader);
        while((lines[2] = readLine(reader)) == null)
            lines[2] = readLine(reader);
        // The reader is closed before parsing, so the resource is already released if parseInt
        // below throws NumberFormatException.
        reader.close();
        // The count sizes all three arrays; a line with more numbers than this count fails with
        // ArrayIndexOutOfBoundsException.
        tileCount = Integer.parseInt(countLine.trim());
        layers = new byte[tileCount];
        columns = new byte[tileCount];
        rows = new byte[tileCount];
        int index = 0;
        String token = "";
        int i = 0;
        // Spaces are skipped but never past the last character, each comma stores the trimmed
        // token built so far, and the last character closes the final token. For example "3, 4,5"
        // stores 3, 4 and 5. A trailing comma leaves the slot after it at 0, and the byte cast
        // wraps values above 127.
        while(i < lines[0].length()) {
            for(; lines[0].charAt(i) == ' ' && i < lines[0].length() - 1; i++) {}
            if(lines[0].charAt(i) == ',') {
                String s = token.trim();
                layers[index] = (byte)Integer.parseInt(s);
                index++;
                token = "";
            } else {
                token = new StringBuffer().append(token).append((lines[0]).charAt(i)).toString();
                if(i == lines[0].length() - 1) {
                    token = token.trim();
                    layers[index] = (byte)Integer.parseInt(token);
                }
            }
            i++;
        }
        index = 0;
        token = "";
        i = 0;
        // Same scan as for layers, filling columns from the second number line.
        while(i < lines[1].length()) {
            for(; lines[1].charAt(i) == ' ' && i < lines[1].length() - 1; i++) {}
            if(lines[1].charAt(i) == ',') {
                String s = token.trim();
                columns[index] = (byte)Integer.parseInt(s);
                index++;
                token = "";
            } else {
                token = new StringBuffer().append(token).append((lines[1]).charAt(i)).toString();
                if(i == lines[1].length() - 1) {
                    token = token.trim();
                    columns[index] = (byte)Integer.parseInt(token);
                }
            }
            i++;
        }
        index = 0;
        token = "";
        i = 0;
        // Same scan again, filling rows from the third number line.
        while(i < lines[2].length()) {
            for(; lines[2].charAt(i) == ' ' && i < lines[2].length() - 1; i++) {}
            if(lines[2].charAt(i) == ',') {
                String s = token.trim();
                rows[index] = (byte)Integer.parseInt(s);
                index++;
                token = "";
            } else {
                token = new StringBuffer().append(token).append((lines[2]).charAt(i)).toString();
                if(i == lines[2].length() - 1) {
                    token = token.trim();
                    rows[index] = (byte)Integer.parseInt(token);
                }
            }
            i++;
        }
    }
    
}
