package QuadaNex;

/**
 * The implementation must be reset before each new chain; foldTo64 gives the 8-byte value that the
 * next round uses.
 */
public interface HASH
{
    /** Reset the hash state */
    public void reset();
    /** Add ( rehash ) the bytes from <code>data</code> starting <code>offset</code> */
    public void transformBlock( byte[] data, int offset );
    /** Return the calculated hash */
    public byte[] getResult();
    /** Fold the hash in to 64 bits */
    public byte[] foldTo64();
}
