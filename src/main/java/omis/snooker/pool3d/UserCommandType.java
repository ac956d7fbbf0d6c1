/*
 * Lists every command that can be queued for the renderer. These are new-game choices for each
 * board variant and drill, display, texture and sound toggles, stroke history (undo, redo,
 * replay), network and chat actions, and activity life-cycle events. pool3dActivity queues many of
 * them from touches, menu items and life-cycle calls. Its NEW_GAMES table links menu entries to
 * the NewGame values.
 */
package omis.snooker.pool3d;

/** The commands pool3dRenderer.HandleUserCommands runs. SwitchFixedPointMode has no handler. */
public enum UserCommandType
{
    ShowDebugText, NewGameSquareCarrom, NewGameHexCarrom, NewGameRoundCarrom, NewGameCrokinole,
    NewGamePool8, NewGamePool9, NewGamePool6, NewGamePool7, NewGamePool10, NewGamePool3,
    NewGamePool8UK, NewGamePoolStraight, NewGameRotationPool, NewGamePoolDrill, NewGamePoolDrill2,
    NewGameOnePocket, NewGameCaromBilliards, NewGameCaromBilliardsOneCushion,
    NewGameCaromBilliardsZeroCushion, NewGameBilliard4Ball, NewGameBankPool, NewGameSnooker,
    NewGameSnooker6, NewGameSnooker10, NewGameSnookerDrill2, NewGameCaromDrill2, RotateTableColors,
    RotateTableBorders, SwitchScenery, ToggleVBOs, ResumeGame, ShowHideShootBtn, ActivityResumed,
    DisplayCueSpinTilt, JoinNetworkPlayer, ToggleToolsPnl, RotateCueTextures, RotateCoinTextures,
    CleanUp, OpenChatWindow, UndoStroke, RedoStroke, ReplayStroke, ShowJoinNetworkAlert,
    ToggleSound, HideTableColorPicker, ToggleSlowMotion, TogglePanMode, RevertToReposition, QueryAutoPlay,
    ConcedeGame, JoinFacebookGame, HandleTouchEvent, ToggleBirdsEyeView, ConfirmJoinNetworkPlayer,
    RestartGame, SwitchFixedPointMode, OpenOptionsMenu
}
