/*
 * Turns picker messages into edits of the action editor: message 1 writes the chosen class, or its
 * alias, into the target field, and message 2 opens documentation for the chosen class. Both read
 * "index" from the message data and join the entries at that position in the packages and classes
 * lists with a dot, so the two lists must stay index-aligned.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.util.List;

final class ClassPickHandler extends Handler
{
	final ActionEdit editor;
	final List packages;
	final List classes;
	final boolean keepSuffix;
	final EditText target;

	ClassPickHandler(ActionEdit editor, List packages, List classes, boolean keepSuffix, EditText target)
	{
		this.editor = editor;
		this.packages = packages;
		this.classes = classes;
		this.keepSuffix = keepSuffix;
		this.target = target;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			final int which = msg.getData().getInt("index");

			String className = packages.get(which) + "." + classes.get(which);

			// check for alias
			String alias = ClassNames.getAlias(className);
			if (alias == null)
				alias = className;

			if (keepSuffix)
			{
				// there's a suffix, keep that

				String[] currentClassParts = ClassNames.splitSpec(StringUtils.textOf(target));
				// Only the class part is replaced: the second piece that splitSpec returns from
				// the field's current text is appended after a space.
				StringUtils.setText(target, ClassNames.getClassPart(alias) + " " + currentClassParts[1]);
			}
			else
			{
				// Without a kept suffix, the field becomes the alias alone and argument fields 2
				// through 9 are cleared.
				StringUtils.setText(target, alias);

				StringUtils.setText(editor.argFields[2], "");
				for (int i=3; i<=9; i++)
					StringUtils.setText(editor.argFields[i], "");
				StringUtils.setText(editor.argFields[2], "");
			}
		}
		else if (msg.what == 2)
		{
			final int which = msg.getData().getInt("index");

			String className = packages.get(which) + "." + classes.get(which);
			// The class name is mapped to its API name and then to a documentation page before the
			// editor shows it.
			String apiName = ClassNames.getApiName(className);
			apiName = ClassNames.getDocPage(apiName);
			editor.showClassDocs(apiName, 57);
		}
	}
}
