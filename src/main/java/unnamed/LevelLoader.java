package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

public final class LevelLoader {
    
    public int levelCount = 0;
    public byte[] layerOne = new byte[levelCount];
    public byte[] layerTwo = new byte[levelCount];
    public byte[] layerThree = new byte[levelCount];
    
    public LevelLoader() {
    }
    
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
        String[] layers = new String[3];
        for(int j = 0; j < 3; j++)
            layers[j] = "";
        for(int j = 0; j < level; j++) {
            for(int i = 0; i < 5; i++) {
                while(readLine(reader) == null)
                    readLine(reader);
            }
        }
        while(readLine(reader) == null)
            readLine(reader);
        String countLine;
        while((countLine = readLine(reader)) == null)
            readLine(reader);
        while((layers[0] = readLine(reader)) == null)
            layers[0] = readLine(reader);
        while((layers[1] = readLine(reader)) == null)
            layers[1] = readLine(reader);
        while((layers[2] = readLine(reader)) == null)
            layers[2] = readLine(reader);
        reader.close();
        levelCount = Integer.parseInt(countLine.trim());
        layerOne = new byte[levelCount];
        layerTwo = new byte[levelCount];
        layerThree = new byte[levelCount];
        int index = 0;
        String token = "";
        int i = 0;
        while(i < layers[0].length()) {
            for(; layers[0].charAt(i) == ' ' && i < layers[0].length() - 1; i++) {}
            if(layers[0].charAt(i) == ',') {
                String s = token.trim();
                layerOne[index] = (byte)Integer.parseInt(s);
                index++;
                token = "";
            } else {
                token = new StringBuffer().append(token).append((layers[0]).charAt(i)).toString();
                if(i == layers[0].length() - 1) {
                    token = token.trim();
                    layerOne[index] = (byte)Integer.parseInt(token);
                }
            }
            i++;
        }
        index = 0;
        token = "";
        i = 0;
        while(i < layers[1].length()) {
            for(; layers[1].charAt(i) == ' ' && i < layers[1].length() - 1; i++) {}
            if(layers[1].charAt(i) == ',') {
                String s = token.trim();
                layerTwo[index] = (byte)Integer.parseInt(s);
                index++;
                token = "";
            } else {
                token = new StringBuffer().append(token).append((layers[1]).charAt(i)).toString();
                if(i == layers[1].length() - 1) {
                    token = token.trim();
                    layerTwo[index] = (byte)Integer.parseInt(token);
                }
            }
            i++;
        }
        index = 0;
        token = "";
        i = 0;
        while(i < layers[2].length()) {
            for(; layers[2].charAt(i) == ' ' && i < layers[2].length() - 1; i++) {}
            if(layers[2].charAt(i) == ',') {
                String s = token.trim();
                layerThree[index] = (byte)Integer.parseInt(s);
                index++;
                token = "";
            } else {
                token = new StringBuffer().append(token).append((layers[2]).charAt(i)).toString();
                if(i == layers[2].length() - 1) {
                    token = token.trim();
                    layerThree[index] = (byte)Integer.parseInt(token);
                }
            }
            i++;
        }
    }
    
}
