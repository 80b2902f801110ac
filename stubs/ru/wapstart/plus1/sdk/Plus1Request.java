// Stand-in for Wapstart Plus1's banner request settings; no ad network is reached.
package ru.wapstart.plus1.sdk;

public class Plus1Request {
    /**
     * Values are ignored.
     */
    public Plus1Request setApplicationId(int applicationId) {
        return this;
    }

    public Plus1Request setDisabledOpenLinkAction(boolean disabled) {
        return this;
    }
}
