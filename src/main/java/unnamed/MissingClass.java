package unnamed;

// Marker for view classes that could not be loaded
final class MissingClass
{
	private MissingClass()
	{

	}
}
