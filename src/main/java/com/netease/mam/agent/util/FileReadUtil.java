/*
 * Reads a text file as UTF-8 into a StringBuilder, joining lines with CRLF and stopping once more
 * than 10240 characters have been collected.
 */
package com.netease.mam.agent.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileReadUtil {
    public FileReadUtil() {
        super();
    }

    /**
     * Returns null when the path is not a regular file; IOExceptions are rethrown as
     * RuntimeException.
     */
    public static StringBuilder readFileContent(String filePath) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        if(!file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
            reader = new BufferedReader(read);
            String line;
            // The limit is checked before each append, so the result can pass 10240 by one line:
            // at 10000 characters, a 500-character line is still added, giving 10502.
            while((line = reader.readLine()) != null && fileContent.length() <= 10240) {
                // The separator depends on the content so far, so leading empty lines add nothing.
                if(!fileContent.toString().equals("")) {
                    fileContent.append("\r\n");
                }

                fileContent.append(line);
            }

            reader.close();
        }
        catch(IOException e1) {
            throw new RuntimeException("IOException occurred. ", e1);
        }
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(IOException e2) {
                    throw new RuntimeException("IOException occurred. ", e2);
                }
            }
        }

        return fileContent;
    }
}
