/*
 * Kotlin's way to GameCanvasHostKt.java: a Java method is never a @Composable, so this one hands
 * the Java host the composer and lets it compare every argument itself.
 */
package io.ellelio.billard.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import io.ellelio.billard.bridge.GameEngineController

/** [roomId] is the launch link's room code, or null without one. */
@Composable
fun GameCanvasHost(controller: GameEngineController, roomId: String?, modifier: Modifier) =
    GameCanvasHostKt.GameCanvasHost(controller, roomId, modifier, currentComposer, 0, 0)
