/*
 * Holds CommunicateRecord, a serializable bean that pairs a contact name and number with a
 * selection flag and an id. Its values are reachable both as public fields and through getters and
 * setters.
 */
package com.iflytek.common.system;

import java.io.Serializable;

public class CommunicateRecordHelper {

    public static class CommunicateRecord implements Serializable {
        /**
         * Kept fixed so that records serialized earlier still read back after compatible field
         * changes.
         */
        private static final long serialVersionUID = 1L;
        public String mContactName;
        public String mUserNumber;
        /**
         * A boxed Boolean, so an unset record holds null rather than false, and unboxing it
         * directly would throw.
         */
        public Boolean mIsChecked;
        private String mId;

        public void setContactName(String contactName) {
            mContactName = contactName;
        }

        public String getContactName() {
            return mContactName;
        }

        public void setUserNumber(String userNumber) {
            mUserNumber = userNumber;
        }

        public String getUserNumber() {
            return mUserNumber;
        }

        public void setIsChecked(Boolean isChecked) {
            mIsChecked = isChecked;
        }

        public Boolean getIsChecked() {
            return mIsChecked;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
