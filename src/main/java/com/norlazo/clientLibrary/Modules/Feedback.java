package com.norlazo.clientLibrary.Modules;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

/**
 * Feedback the customer sends with SendFeedback. The server names a rejected field by its key.
 */
public class Feedback extends BaseObject {

    private String contactName;
    private String contactEmail;
    private String category;
    private String subject;
    private String description;
    private String device;

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
