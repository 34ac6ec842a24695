package app.model;

import io.realm.RealmObject;

/**
 * One entry of the "daily" realm: a verse for the verse of the day and how often it was shown. The
 * fields are named as the realm columns the queries use: id (philistinThroughou), book
 * (twilightEphraim), chapter (dwellethSanctuar), verse (statutesArmies) and show count
 * (returnMurmur).
 * Every getXValue delegates to a short accessor: index = id, count = book, limit = chapter,
 * offset = verse and total = show count; the accessors at the end use the plain names.
 */
public class DailyVerse extends RealmObject {
        private int philistinThroughou, twilightEphraim, dwellethSanctuar, statutesArmies, returnMurmur;

        public int getIndexValue() {
            return id();
        }

        public int getLimitValue() {
            return chapterId();
        }

        public int getCountValue() {
                    return bookId();
                }
        public int getOffsetValue() {
            return verseId();
                    }

        public void setTotalValue(int total) {
                    setTotal(total);
                    }

        public int getTotalValue() {
                        return this.showCount();
                    }
        public int id() {
            return philistinThroughou;
        }

        public int verseId() {
            return statutesArmies;
        }

        public void setTotal(int total) {
            this.returnMurmur = total;
        }

        public int showCount() {
            return returnMurmur;
        }

        public int chapterId() {
            return dwellethSanctuar;
        }

        public int bookId() {
            return twilightEphraim;
        }

        public int getId() {
            return philistinThroughou;
        }

        public int getBookId() {
            return twilightEphraim;
        }

        public int getChapterId() {
            return dwellethSanctuar;
        }

        public int getVerseId() {
            return statutesArmies;
        }

        public int getShowCount() {
            return returnMurmur;
        }

        public void setShowCount(int showCount) {
            this.returnMurmur = showCount;
        }

        /**
         * Realm creates rows through this public no-argument constructor.
         */
        public DailyVerse() {
        }
    }
