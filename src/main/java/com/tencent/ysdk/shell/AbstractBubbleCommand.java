/*
 * Base bubble command: execute calls doExecute only when isBlocked returns false, and logs rather
 * than rethrows any exception from either.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.icon.IBubbleCommand;

abstract class AbstractBubbleCommand implements IBubbleCommand
{
	protected abstract void doExecute();

	protected abstract boolean isBlocked();

	@Override
	public void execute()
	{
		try
		{
			if(!isBlocked())
				doExecute();
		}
		catch(Exception e)
		{
			Logger.error("AbstractBubbleCommand", e);
		}
	}
}
