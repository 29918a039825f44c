/*
 * String constants used by MainActivity and HamiInapp: the command names that isGameUnityExtension
 * matches case-insensitively, the log tags, and the Unity GameObject and method names that
 * UnitySendMessage targets for success and error replies.
 */
package com.ZallaVio.RunningGod;

public class ISGameStringKey
{
	public static final String TAG = "ISGame";

	public static final String Login = "Login";

	public static final String Binding = "Binding";

	public static final String Feedback = "Feedback";

	public static final String Announcement = "Announcement";

	public static final String Activity = "Activity";


	public static final String HamiTAG = "HamiInapp";

	public static final String ISGameResponTarget = "ISGameResponseHandler";

	public static final String ISGameResponSucessMethod = "onISGameResonseComplete";

	public static final String ISGameResponErrorMethod = "ISGameResonseError";

	public static final String HamiResponSucessMethod = "onHamiResonseComplete";

	public static final String HamiResponErrorMethod = "onHamiResonseError";
}
