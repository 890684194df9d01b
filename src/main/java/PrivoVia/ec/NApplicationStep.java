package PrivoVia.ec;

/**
  * The Java / C Engine JNI wrapper for native project ApplicationStep access. Wraps a single
  * native project application step.
  */
@SuppressWarnings("UnusedDeclaration")
class NApplicationStep extends NStep {
/// Fields
/** Internal Ref to the step */
    private int pAppStep = 0;

/**
  * Wrap a native application step.
  * @param pApplicationStep The pointer to the native application step
  * @param nStepType The step type of this object
  * @param pProject The containing native project
*/
    NApplicationStep(int pApplicationStep, int nStepType, NProject pProject)
    {
        super(pApplicationStep, nStepType, pProject);
        // The same pointer is passed to NStep and kept here, so getCPtr returns the application
        // step pointer.
        pAppStep = pApplicationStep;
    }


/// Native methods
/** @return The command line */
        native String getCommandLine();
        native void setCommandLine(String pSet);

/** @return the working directory */
        native String getWorkingDirectory();
        native void setWorkingDirectory(String pSet);

/** @return The window state */
        native int getWindowState();
        native void setWindowState(int pSet);

        @Override
        int getCPtr()
        {
            // Overrides NStep so native calls on this object use the application step pointer.
            return pAppStep;
        }

}
