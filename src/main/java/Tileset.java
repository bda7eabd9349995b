/** The map's tiles belong to the world, which this build does not hold. */
public final class Tileset {
}
