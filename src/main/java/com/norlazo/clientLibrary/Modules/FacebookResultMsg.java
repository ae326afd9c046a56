/*
 * Lists the login result codes the server may send, each holding its own code text.
 */
package com.norlazo.clientLibrary.Modules;

public enum FacebookResultMsg {
        EMAIL_REQUIRED ("EMAIL_REQUIRED"),
        PHONE_REQUIRED ("PHONE_REQUIRED"),
        NAME_REQUIRED("NAME_REQUIRED"),
        USER_ACTION_REQUIRED ("USER_ACTION_REQUIRED"),
        INCORRECT_PASSWORD ("INCORRECT_PASSWORD"),
        UNKNOWN_RESULT ("UNKNOWN_RESULT");

        private final String name;

        FacebookResultMsg(String name)
        {
            this.name = name;
        }

        /**
         * Maps a code string to its constant. Any other text, including "", yields UNKNOWN_RESULT,
         * while null text throws NullPointerException in the String switch.
         */
        public static FacebookResultMsg facebookResultMessageFromString(String text) {
            switch (text){
                case "EMAIL_REQUIRED": return EMAIL_REQUIRED;
                case "PHONE_REQUIRED":return PHONE_REQUIRED;
                case "USER_ACTION_REQUIRED":return USER_ACTION_REQUIRED;
                case "INCORRECT_PASSWORD":return INCORRECT_PASSWORD;
                case "NAME_REQUIRED":return NAME_REQUIRED;
                default:return UNKNOWN_RESULT;
            }
        }

        public boolean equalsName(String otherName)
        {
            return name.equals(otherName);
        }

        /**
         * Returns the stored code, which for every constant equals its identifier; for example,
         * EMAIL_REQUIRED gives "EMAIL_REQUIRED".
         */
        public String toString()
        {
            return this.name;
        }

}
