package unnamed;

/**
 * The second parameter of Mesh.read; nothing reads it.
 */
public interface Copyable
{
}
