// Stand-in for GeckoLib 4: a typed key for render data handed to animation handlers and models.
package software.bernie.geckolib.constant.dataticket;

public class DataTicket<D> {
    private final String id;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
