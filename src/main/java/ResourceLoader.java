/*
 * Reads bundled resources through the midlet class's getResourceAsStream with a leading "/", so
 * names resolve from the archive root. A missing name gives null from openResource and then from
 * loadBytes.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader
{
	public static final byte[] loadBytes(String filename)
	{
		byte[] bytes = null;
		ResourceStream stream = openResource(filename);
		if (stream != null)
		{
			try
			{
				bytes = new byte[stream.available()];
				stream.read(bytes);
			}
			catch (IOException e) {}
		}
		return bytes;
	}

	public static final ResourceStream openResource(String filename)
	{
		InputStream stream = MidletBridge.midlet.getClass().getResourceAsStream("/" + filename);
		if (stream == null)
		{
			return null;
		}
		return new ResourceStream(stream);
	}
}
