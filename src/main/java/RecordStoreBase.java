/*
 * Opens a named record store, creating it if absent, then hands off to the subclass: load() when
 * it already holds records, create() when it is empty. close() releases it.
 */
import javax.microedition.rms.RecordStore;

/**
 * 记录存储操作的基类，提供存储的打开、关闭等通用操作。
 * 
 * 使用模板方法模式，子类只需实现 create() 和 load() 方法。
 */
public abstract class RecordStoreBase
{

	/** 记录存储名称 */
	public String storeName;

	/** 记录存储实例 */
	public RecordStore store;

	/**
	 * 构造记录存储基类。
	 * @param storeName 存储名称
	 */
	public RecordStoreBase(String storeName)
	{
		this.storeName = storeName;
	}

	/**
	 * 关闭记录存储。
	 */
	public final void close()
	{
		// Skips closing when open() never assigned a store.
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 创建新的记录存储项。
	 */
	public abstract void create();

	/**
	 * 加载记录存储数据。
	 */
	public abstract void load();

	/**
	 * 打开记录存储，如果数据不存在则创建。
	 */
	public final void open()
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			// A store holding zero records counts as new, so create() runs.
			if (store.getNumRecords() > 0)
			{
				load();
			}
			else
			{
				create();
			}
		}
		catch (Exception ex)
		{
			// Failures are only printed, so store keeps its earlier value, which is null if open()
			// never succeeded.
			ex.printStackTrace();
		}
	}
}
