package unnamed;

/**
 * The running state of one GpsConverter conversion: the random seed, the call count and the
 * previous and current time and position.
 */
public class ConvertState {
    public double seed;
    public int count;
    public double curTime;
    public double prevTime;
    public double lastX;
    public double lastY;
    public double prevX;
    public double prevY;
}
