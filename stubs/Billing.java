/**
 * Stand-in for the operator's SMS billing service, which cannot be reached from here. It never
 * takes a payment: every request answers unpaid. Only a test's own call to setPaid changes that.
 */
public final class Billing {
    private static boolean paid = false;

    private Billing() {
    }

    static void setPaid(boolean answer) {
        paid = answer;
    }

    public static boolean pay(int offer) {
        return paid;
    }
}
