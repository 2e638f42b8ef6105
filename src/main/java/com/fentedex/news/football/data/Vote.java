package com.fentedex.news.football.data;

/**
 * Answer to a match vote; result 100 is success, and data then holds both sides' supporters.
 */
public class Vote {

    /**
     * Compare this with 100 before reading data; the class ties data to success only.
     */
    private int result;
    private String resultDesc;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Supporter counts for each side of the vote.
         */
        private int winSupp;
        private int loseSupp;

        public int getWinSupp() {
            return winSupp;
        }

        public int getLoseSupp() {
            return loseSupp;
        }
    }
}
