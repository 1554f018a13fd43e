package unnamed;

public class Range {

    public int size;
    public int start;
    public int end;

    public Range(int size, int start, int end) {
        this.size = size;
        this.start = start;
        this.end = end;
    }
    
}
