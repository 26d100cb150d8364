// Stand-in for the payment SDK's (in.dortarix.godel) analytics event: category, action, label and value,
// set in a chain (the tracker keeps none of them).
package in.dortarix.godel.analytics;

public class Event {

    public enum Category {
        ACS,
        GODEL,
        UBER,
        UI
    }

    public enum Action {
        CHECK,
        CLICK,
        FALLBACK,
        INFO,
        OTHER
    }

    public Event setCategory(Category category) {
        return this;
    }

    public Event setCategory(String category) {
        return this;
    }

    public Event setAction(Action action) {
        return this;
    }

    public Event setAction(String action) {
        return this;
    }

    public Event setLabel(String label) {
        return this;
    }

    public Event setValue(String value) {
        return this;
    }
}
