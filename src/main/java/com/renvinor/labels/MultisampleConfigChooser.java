package com.renvinor.labels;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.renvinor.log.Logger;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an EGL configuration from a list in priority order.
 * <p>
 * On boards known to have problems with multisampling, configurations requesting it are skipped.
 */
public final class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Always 0, since the only constructor sets it to 0.
     */
    private final int stencilSize;

    public MultisampleConfigChooser() {
    	this.stencilSize = 0;
    }
    
    
    /* Board names (Build.BOARD) on which multisampling should not be requested. */
    private static final String[] multisampleBlacklist = {
    		"primou",
    		"primoc",
    		"saga",
    		"spade",
    		"ace",
    		"magnids",
    		"vision",
    		"vivow",
    		"mahimahi",
    		"MSM8225",
    		"7x27"
    };

    /**
     * Chooses the first configuration from the priority list that the display supports.
     * 
     * @param egl Current GL
     * @param display Current display
     * 
     * @return chosen EGLConfig
     */
    @Override
    public final EGLConfig chooseConfig( EGL10 egl, EGLDisplay display ) {

    	// Configs in priority order: 
    	final int[][] configSpecs = {
        		{ 
                    EGL10.EGL_RED_SIZE, 8, 
                    EGL10.EGL_GREEN_SIZE, 8, 
                    EGL10.EGL_BLUE_SIZE, 8, 
                    EGL10.EGL_DEPTH_SIZE, 24, 
                    EGL10.EGL_STENCIL_SIZE, stencilSize, 
                    EGL10.EGL_SAMPLE_BUFFERS, 1, 
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_NONE 
                },
        		{ 
                    EGL10.EGL_RED_SIZE, 8, 
                    EGL10.EGL_GREEN_SIZE, 8, 
                    EGL10.EGL_BLUE_SIZE, 8, 
                    EGL10.EGL_DEPTH_SIZE, 24, 
                    EGL10.EGL_STENCIL_SIZE, stencilSize, 
                    EGL10.EGL_NONE 
                },
        		{ 
                    EGL10.EGL_RED_SIZE, 5, 
                    EGL10.EGL_GREEN_SIZE, 6, 
                    EGL10.EGL_BLUE_SIZE, 5, 
                    EGL10.EGL_DEPTH_SIZE, 24, 
                    EGL10.EGL_STENCIL_SIZE, stencilSize, 
                    EGL10.EGL_NONE 
                },
        		{ 
                    EGL10.EGL_RED_SIZE, 8, 
                    EGL10.EGL_GREEN_SIZE, 8, 
                    EGL10.EGL_BLUE_SIZE, 8, 
                    EGL10.EGL_DEPTH_SIZE, 16, 
                    EGL10.EGL_STENCIL_SIZE, stencilSize, 
                    EGL10.EGL_NONE 
                },
        		{ 
                    EGL10.EGL_RED_SIZE, 5, 
                    EGL10.EGL_GREEN_SIZE, 6, 
                    EGL10.EGL_BLUE_SIZE, 5, 
                    EGL10.EGL_DEPTH_SIZE, 16, 
                    EGL10.EGL_STENCIL_SIZE, stencilSize, 
                    EGL10.EGL_NONE 
                }
    	};
    	
    	// List.contains uses equals, so Build.BOARD must match an entry exactly, including case.
    	// Any board not in the list counts as safe.
    	final boolean isSafeMultisampling = !Arrays.asList(multisampleBlacklist).contains(Build.BOARD);
    	if (!isSafeMultisampling) {
    		Logger.d("DefaultEGLConfigChooser: found board in multisampling blacklist: "+Build.BOARD);
    	}
    	
    	// The first spec the display accepts wins. The order drops multisampling first, then
    	// colour depth, then depth size.
    	for (int i = 0; i < configSpecs.length; i++) {
        	// Specs are only inspected on blacklisted boards. On other boards, multisampled specs
        	// are tried like the rest.
        	final boolean requestsMultisample = isSafeMultisampling ? false : sampleRequested(configSpecs[i]);
        	
        	if (requestsMultisample) {
        		continue; // avoid multisampling requests on blacklisted boards
        	}
        	
			// One slot is enough because only the first returned config is used.
			final int[] num_config = new int[1];
        	final EGLConfig[] validConfigs = new EGLConfig[1];
        	
        	if (!egl.eglChooseConfig(display, configSpecs[i], validConfigs, 1, num_config)
        			|| (num_config[0] <= 0)) { // it is allowed for this function to success and return zero matches.
        		continue;
        	} 
        	
        	Logger.d("DefaultEGLConfigChooser: selected display configuration: "+i);

            return validConfigs[0];
        }
    	
		// Exception only if all configs failed.
        throw new IllegalArgumentException("eglChooseConfig failed");
    }
    
    

	/**
	 * Check if config specification requests multisample.
	 * 
	 * @param configAttrs
	 * @return true if multisampling requested
	 */
	private boolean sampleRequested(int[] configAttrs) { 
		boolean hasMS = false; 
		// Stops one before the end so the value after a matching key can be read without going
		// past the array.
		for (int i=0; i+1<configAttrs.length; i++) { 
			if (configAttrs[i] == EGL10.EGL_SAMPLE_BUFFERS) { 
				if (configAttrs[i+1] > 0) {
					hasMS = true; 
				}
			} 
		} 
		return hasMS; 
	} 

}
