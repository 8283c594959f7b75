/* Stand-in for the host component framework (not the real host): images of the host; every component shares one blank placeholder icon. */
package com.lorridor.core;

import com.lorridor.core.repositories.IComponentReference;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SharedPEImages {
	public static final String HOST_ID = "com.lorridor.host"; //-NLS-1$

	private static Image beanImage;

	public static ImageDescriptor getPEImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(HOST_ID, "icons/" + path); //-NLS-1$
	}

	public static ImageDescriptor getBeanImageDescriptor(IComponentReference reference) {
		return getPEImageDescriptor("bean.gif"); //-NLS-1$
	}

	/** The icon of the first allocating bean, null when there is none. */
	public static Image getAllocationImage(Bean[] beans) {
		return beans.length == 0 ? null : getBeanImage(beans[0].getComponent());
	}

	public static synchronized Image getBeanImage(IComponentReference reference) {
		if (beanImage == null) {
			beanImage = getBeanImageDescriptor(reference).createImage();
		}
		return beanImage;
	}
}
