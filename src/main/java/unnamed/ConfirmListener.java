package unnamed;

public interface ConfirmListener {
    void onConfirm();
}
