// Stand-in for the payment SDK's (in.dortarix.godel) analytics event: category, action, label and value,
// set in a chain.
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

    private String category;
    private String action;
    private String label;
    private String value;

    public Event setCategory(Category category) {
        return setCategory(category.name());
    }

    public Event setCategory(String category) {
        this.category = category;
        return this;
    }

    public Event setAction(Action action) {
        return setAction(action.name());
    }

    public Event setAction(String action) {
        this.action = action;
        return this;
    }

    public Event setLabel(String label) {
        this.label = label;
        return this;
    }

    public Event setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return category + "/" + action + "/" + label + "/" + value;
    }
}
