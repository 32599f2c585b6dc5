// Stand-in for dae.gdprconsent.ConsentRequest (the GDPR consent library, not served): one consent
// the app asks for, with the texts the consent screen shows and the user's answer.
package dae.gdprconsent;

import java.io.Serializable;

public class ConsentRequest implements Serializable {
    final String key;
    // The first two constructor flags: no caller reads them, so they are only kept.
    final boolean flag1;
    final boolean flag2;
    final boolean required;
    // The day (yyyy-MM-dd) the request last changed; an answer older than this is asked again.
    final String date;
    private final String title;
    private final String category;
    private final String what;
    private final String whyNeeded;
    private final String moreInformation;
    private boolean consented;

    public ConsentRequest(String key, boolean flag1, boolean flag2, boolean required, String date,
            String title, String category, String what, String whyNeeded, String moreInformation) {
        this.key = key;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.required = required;
        this.date = date;
        this.title = title;
        this.category = category;
        this.what = what;
        this.whyNeeded = whyNeeded;
        this.moreInformation = moreInformation;
    }

    public boolean isConsented() {
        return consented;
    }

    public void setConsented(boolean consented) {
        this.consented = consented;
    }

    public boolean isRequired() {
        return required;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getWhat() {
        return what;
    }

    public String getWhyNeeded() {
        return whyNeeded;
    }

    public String getMoreInformation() {
        return moreInformation;
    }
}
