/*
 * Keeps a ten-entry table of player names and scores in record 1 of a record store, serialized as
 * alternating UTF string and int pairs. create writes a default table as a new record, load reads
 * record 1 back into the arrays, and insertScore shifts the arrays, places the new entry and
 * rewrites record 1 through save. All three methods use the store field from the base class, so it
 * must be open before create, load or save runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 高分记录管理类。
 * 
 * 管理玩家的高分记录，支持保存和加载操作。
 */
public final class HighScoreStore extends RecordStoreBase
{

	/** 玩家名称数组 */
	public String[] names;

	/** 得分数组 */
	public int[] scores;

	/**
	 * 构造高分存储对象。
	 * @param name 存储名称
	 */
	public HighScoreStore(String name)
	{
		super(name);
		// Both arrays are fixed at ten slots, and every loop here runs over names.length, so the
		// stored record always holds exactly ten pairs.
		names = new String[10];
		scores = new int[10];
	}

	/**
	 * 创建新的高分记录。
	 */
	public final void create()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			for (int i = 0; i < names.length; i++)
			{
				data.writeUTF("匿名");
				// Default scores fall by 300 per rank: 3000 at slot 0, 2700 at slot 1, down to 300
				// at slot 9.
				data.writeInt(3000 - 300 * i);
			}
			data.flush();
			data.close();

			byte[] buffer = out.toByteArray();
			// The new record's id is 1 only if the store was empty, and load and save both read
			// and write id 1.
			store.addRecord(buffer, 0, buffer.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 加载高分记录。
	 */
	public final void load()
	{
		try
		{
			// A missing record or short data throws, which is caught and printed, leaving the
			// arrays filled only up to the failing entry.
			byte[] data = store.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					data, 0, data.length));
			for (int i = 0; i < names.length; i++)
			{
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 打开存储（不存在时创建）并加载高分记录，然后关闭存储。
	 */
	public final void reset()
	{
		try
		{
			open();
			close();
			open();
			if (store != null)
			{
				close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 保存高分记录。
	 */
	private void save()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			for (int i = 0; i < names.length; i++)
			{
				data.writeUTF(names[i]);
				data.writeInt(scores[i]);
			}
			data.flush();
			data.close();

			byte[] buffer = out.toByteArray();
			// Record 1 is overwritten in place, so the store still holds one record of ten pairs.
			store.setRecord(1, buffer, 0, buffer.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 插入高分记录。
	 * @param name 玩家名称
	 * @param score 得分
	 * @param index 插入位置
	 */
	public final void insertScore(String name, int score, int index)
	{
		try
		{
			open();
			// The loop starts at slot 8, so the slot-9 entry is dropped. For index 2, slots 8 down
			// to 2 move to 9 down to 3, and then slot 2 takes the new entry. An index of 9 skips
			// the loop, and index must lie in 0 to 9.
			for (int i = 8; i >= index; i--)
			{
				names[i + 1] = names[i];
				scores[i + 1] = scores[i];
			}
			names[index] = name;
			scores[index] = score;
			save();
			if (store != null)
			{
				close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
