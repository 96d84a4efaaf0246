/**
 * Stand-in for the carrier's billing service, which is not part of this project. It never takes a
 * payment: every purchase answers unpaid.
 */
public class Billing {
	/** Asks the carrier to charge for one item; true only once the payment has gone through. */
	static boolean purchase() {
		return false;
	}
}
