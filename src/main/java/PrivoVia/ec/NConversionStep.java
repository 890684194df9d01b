package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * Data Junction Engine - Java / C Engine ConversionStep object
  */
@SuppressWarnings("UnusedDeclaration")
class NConversionStep extends NStep {
/// Fields
/** Source session cache */
    private IResMgrSession srcSession = null;
/** Target session cache */
    private IResMgrSession trgSession = null;
/** Source FEs cache */
    private IFilterExpressions srcFilters = null;
/** Target FEs cache */
    private IFilterExpressions trgFilters = null;
/** Source Sample settings cache */
    private ISampleInfo srcSampleInfo = null;
/** Target Sample settings cache */
    private ISampleInfo trgSampleInfo = null;
/** Internal Ref to the step */
    private int pConvStep = 0;
/// The Containing Project
    private NProject nproject = null;

/**
  * @param pConversionStep The pointer to the native conversion step
  * @param nStepType The step type
  * @param pProject The containing native project
*/
    NConversionStep(int pConversionStep, int nStepType, NProject pProject)
    {
        super(pConversionStep, nStepType, pProject);
        // Kept for getCPtr and for the per-side filter and sample wrappers created below.
        pConvStep = pConversionStep;
// Set internal member nProject to the containing object
        nproject = pProject;
    }


/// Native methods
/** @return the specification file path */
        native String getSpecFile();

        native void setSpecFile(String pSet);

/** @return the mapping file path */
        native String getMapFile();

        native void setMapFile(String pSet);

/** @return The name of the main conversion  */
        native String getConversionName();

        native void setConversionName(String pSet);

/** @return The name of the specified session (source = 0) */
        native String getSessionName(int side);

// This is called internally when user sets the session object in the generic accessors
        native void setSession(int side, String pSet);

/** @return Whether the specified filter (source = 0) should be overridden */
        native boolean getUseFilterOverride(int side, int index);

        native void setUseFilterOverride(int side, int index, boolean pSet);

/** @return Whether the specified sampling (source = 0) should be overridden */
        native boolean getUseSampleOverride(int side, int index);

        native void setUseSampleOverride(int side, int index, boolean pSet);

/** @return Whether overrides are exported */
        native boolean getExportOverrides();

        native void setExportOverrides(boolean pSet);


/* Code from generic accessors */
/**
  * Gets the IResMgrSession object that is associated with the source or target file
  * @param type 0: source, 1: target
  * @param index Unused
  * @return The desired object
*/
        IResMgrSession getResMgrSession(int type, int index)
        {
            // Type 0 is the source and 1 the target. Any other type returns null, and index is
            // ignored. The session is resolved by name on first use and then cached, so a later
            // native rename is not picked up here.
            if (type == 0) {
                if (srcSession == null)
                    srcSession = new ResMgrSession(nproject, getSessionName(0));
                return srcSession;
            }
            else if (type == 1) {
                if (trgSession == null)
                    trgSession = new ResMgrSession(nproject, getSessionName(1));
                return trgSession;
            }
            return null;
        }

/**
  * Sets the IResMgrSession object that is associated with the source or target file
  * @param type 0: source, 1: target
  * @param index Unused
  * @param pSet The IResMgrSession object
  * @throws ECException on error
  */
        void setResMgrSession(int type, int index, IResMgrSession pSet) throws ECException
        {
            // A null session is ignored and the existing one stays in place.
            if (pSet == null)
                return;

// If the session doesn't belong to the project that has this step, add it to the project's sessions
            if (((ResMgrSession)pSet).getNProject() != nproject) {
                ISessions sessions = nproject.getSessions();
                // With no sessions collection the call returns early, and neither side is changed.
                if (sessions == null)
                    return;
                else
                    sessions.Add(pSet);
            }

            // For any type other than 0 or 1, a foreign session has already been added to the
            // project above, but no side changes.
            if (type == 0) {
// Update the local cache
                srcSession = pSet;
// Now convert step to accept the new one
                setSession(0, pSet.getName());
            }
            else if (type == 1) {
// Update the local cache
                trgSession = pSet;
// Now convert step to accept the new one
                setSession(1, pSet.getName());
            }
        }

/**
  * Gets the IFilterExpressions object that is associated with the source or target file
  * @param type 0: source, 1: target
  * @param index Unused
  * @return The desired object
*/
        IFilterExpressions getFilterOverride(int type, int index)
        {
// Create the collection if it hasn't been created
            if (type == 0) {
                // One collection per side is created on first request and reused. Unknown types
                // return null.
                if (srcFilters == null)
                    srcFilters  = new FilterExpressions(pConvStep, 0, nproject);
// Return the saved (or newly created) collection
                return srcFilters;
            }
            else if (type == 1) {
                if (trgFilters == null)
                    trgFilters  = new FilterExpressions(pConvStep, 1, nproject);
// Return the saved (or newly created) collection
                return trgFilters;
            }
            return null;

        }

/**
  * Gets the ISampleInfo object that is associated with the source or target file
  * @param type 0: source, 1: target
  * @param index Unused
  * @return The desired object
*/
        ISampleInfo getSampleOverride(int type, int index)
        {
// Create the collection if it hasn't been created
            if (type == 0) {
                // Same lazy, per-side caching as the filter collections.
                if (srcSampleInfo == null)
                    srcSampleInfo  = new SampleInfo(pConvStep, 0, nproject);
// Return the saved (or newly created) sampling object
                return srcSampleInfo;
            }
            else if (type == 1) {
                if (trgSampleInfo == null)
                    trgSampleInfo  = new SampleInfo(pConvStep, 1, nproject);
// Return the saved (or newly created) sampling object
                return trgSampleInfo;
            }
            return null;
        }

        @Override
        int getCPtr()
        {
            // Overrides NStep so native calls use the conversion step pointer.
            return pConvStep;
        }
}
