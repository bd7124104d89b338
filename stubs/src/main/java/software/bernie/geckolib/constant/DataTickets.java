// Stand-in for GeckoLib 4: DataTickets.
package software.bernie.geckolib.constant;

public final class DataTickets {
}
