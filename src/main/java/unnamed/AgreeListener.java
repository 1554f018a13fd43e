package unnamed;

public interface AgreeListener {
    void onAgree();

    void onRefuse();
}
