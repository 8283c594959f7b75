/*
 * Turns an image into a descriptor for an element, adding an error overlay at the top left when
 * the element is a Bean or Bean array with an error.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.core.Bean;
import com.lorridor.core.SharedPEImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

public class ComponentResourceDecorator {

	private static ImageDescriptor errorDescriptor = null;

	public static ImageDescriptor decorateImage(Image image, Object element) {
		// Loaded on first call and reused by every later call.
		if (errorDescriptor == null)    
		  errorDescriptor = SharedPEImages.getPEImageDescriptor("decorators/error.gif"); //$NON-NLS-1$

		if (element == null || image == null)
			return ImageDescriptor.createFromImage(image);
		
		if (element instanceof Bean) {
			if (((Bean)element).hasError(false))
				return new DecorationOverlayIcon(image, errorDescriptor, IDecoration.TOP_LEFT);
		} else if (element instanceof Bean[]) {
			// Any one bean with an error is enough; the loop stops there.
			for(Bean bean : (Bean [])element)
				if (bean.hasError(false))
					return new DecorationOverlayIcon(image, errorDescriptor, IDecoration.TOP_LEFT);
		}
			
		return ImageDescriptor.createFromImage(image);
	}
}
