/*
 * Runs the system ping command against a configured host and returns its console output as one
 * string. ping builds the command line from a PingConfig and reads standard output to the end.
 * Only when that output is empty does it read standard error instead. It then waits for the
 * process, and the finally block closes both readers and destroys the process. PingConfig rewrites
 * the host in its constructor, so the host that reaches the command is the one left after that
 * step.
 */
package com.netease.mam.agent.netdiagno.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingExecutor{
    public static String ping(PingConfig pingConfig){
        // For example, a count of 4 and a host of h gives "ping -c 4 h".
        String comm = "ping -c " + pingConfig.count + " " + pingConfig.getHost();
        String result = "";
        Process p = null;
        BufferedReader in = null;
        BufferedReader err = null;
        try {
            p = Runtime.getRuntime().exec(comm);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line + "\n";
            }
            in.close();
            // fall back to the error stream when the command printed nothing
            if (result.equals("")) {
                err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((line = err.readLine()) != null) {
                    result += line + "\n";
                }
                err.close();
            }
            // Waiting comes after both streams are drained, so the process is never blocked on a
            // full output pipe while this thread waits for it.
            p.waitFor();
        } catch (IOException e) {
            DiagnoseLog.logDebug(e.getMessage());
        } catch (InterruptedException e) {
            DiagnoseLog.logDebug(e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
                if (err != null) err.close();
                if (p != null) p.destroy();
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static class PingConfig {

        /**
         * Matches the shortest text after the first "(" up to the next ")", with the parentheses
         * themselves left out by the lookbehind and lookahead.
         */
        private static final String PARENTHESIS_REGEX = "(?<=\\().*?(?=\\))";

        private String host;
        public int count;

        public String getHost() {
            return host;
        }

        public PingConfig(String host, int count) {
            this.host = host;
            this.count = count;

            // use the text inside parentheses as the host when present
            Pattern pattern = Pattern.compile(PARENTHESIS_REGEX);
            Matcher matcher = pattern.matcher(this.host);
            // For a host of "name (x)" the host becomes "x". Without parentheses the host is kept
            // as given.
            if (matcher.find()) {
                this.host = matcher.group();
            }
        }
    }
}
