package io.ellelio.billard.bridge

/**
 * Immutable snapshot of everything the UI renders.
 */
data class GameState(
    val ready: Boolean = false,
    val bootError: String? = null,
    val screen: String = "menu",
    val paused: Boolean = false,
    val kind: String = "8ball",
    val mode: String = "match",
    val location: String = "club",
    val phase: String = "aim",
    val training: Boolean = false,
    val midLabel: String = "",
    val camLabel: String = "Zielen",
    val camMode: String = "aim",
    val lens: String = "",
    val canReplay: Boolean = false,
    val replaying: Boolean = false,
    val canAim: Boolean = false,
    val fineAim: Boolean = false,
    val pulling: Boolean = false,
    val power: Float = 0f,
    val spin: SpinState = SpinState(),
    val actions: ActionsState = ActionsState(),
    val prompt: String = "",
    val nominate: List<NominateChip> = emptyList(),
    val decision: DecisionState? = null,
    val banner: BannerState? = null,
    val players: List<PlayerHud> = emptyList(),
    val lobby: LobbyState? = null,
    val over: OverState? = null,
    val shotClock: ShotClockState? = null,
    val settings: GameSettingsState = GameSettingsState(),
    val stealth: StealthState = StealthState(),
)
