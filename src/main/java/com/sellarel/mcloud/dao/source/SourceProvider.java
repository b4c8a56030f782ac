package com.sellarel.mcloud.dao.source;

import java.util.List;

/** Gives the stored items whose action flag is one of those asked for. */
public interface SourceProvider<T> {

	List<T> getSource(Integer... actionFlags);
}
