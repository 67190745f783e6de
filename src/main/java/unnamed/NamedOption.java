/*
 * Pairs a label with an on/off flag and writes both to a data stream; read expects the label
 * first, then the flag, as write produces them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NamedOption
{
	public String label;
	public boolean enabled;

	public NamedOption(String label, boolean enabled)
	{
		this.label = label;
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;

		// Only labels are compared, so options that differ just in the flag are equal.
		if (obj instanceof NamedOption)
			return ((NamedOption) (obj)).label.equals(this.label);
		else
			return false;
	}

	public void write(DataOutputStream os)
	{
		try
		{
			os.writeUTF(label);
			os.writeBoolean(enabled);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static NamedOption read(DataInputStream is)
	{
		NamedOption ret = new NamedOption("", false);
		try
		{
			ret.label = is.readUTF();
			ret.enabled = is.readBoolean();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

}
