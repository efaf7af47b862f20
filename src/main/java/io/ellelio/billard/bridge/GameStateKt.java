/*
 * Parses a JSON text describing the billiards game screen into a GameState in one pass. The root
 * object is read once, and nested objects and arrays are pulled out with the lenient opt
 * accessors. Each section becomes its own state object before all of them are handed to the
 * GameState constructor. The decision, over, lobby, shotClock and banner sections become null when
 * absent, while spin, actions, settings and stealth are built with defaults instead. Keys inside
 * list items are read with the strict get accessors, so one malformed entry aborts the whole parse
 * with a JSONException.
 */
package io.ellelio.billard.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GameStateKt {
   /**
    * Missing or wrongly typed top-level fields never throw. Only invalid JSON, a list entry that
    * is not an object, or a missing id, color, name, label or title inside a list item raises
    * JSONException.
    */
   public static final GameState parseGameState(String json) throws JSONException {
      JSONObject root = new JSONObject(json);
      // These four may be null and are checked again near the end, where their state objects are
      // built.
      JSONObject spin = root.optJSONObject("spin");
      JSONObject actions = root.optJSONObject("actions");
      JSONObject settings = root.optJSONObject("settings");
      JSONObject stealth = root.optJSONObject("stealth");
      JSONArray playersArr = root.optJSONArray("players");
      // createListBuilder() opens a list builder, build() seals it into the final list
      List<PlayerHud> playerBuilder = CollectionsKt.createListBuilder();
      if (playersArr != null) {
         int playerCount = playersArr.length();

         // Players keep array order, and each player gets a fresh pots builder, so balls never
         // carry over from one player to the next.
         for(int i = 0; i < playerCount; ++i) {
            JSONObject player = playersArr.getJSONObject(i);
            JSONArray potsArr = player.optJSONArray("pots");
            List<PotBall> potBuilder = CollectionsKt.createListBuilder();
            if (potsArr != null) {
               int potCount = potsArr.length();

               for(int j = 0; j < potCount; ++j) {
                  JSONObject o = potsArr.getJSONObject(j);
                  // stripe and dim default to false, so {"id":9,"color":"yellow"} becomes ball 9
                  // with stripe=false and dim=false.
                  PotBall ball = new PotBall(o.getInt("id"), o.getString("color"), o.optBoolean("stripe"), o.optBoolean("dim"));
                  potBuilder.add(ball);
               }
            }

            List<PotBall> pots = CollectionsKt.build(potBuilder);
            // score and group are read with optString, so a numeric score such as 3 becomes the
            // string "3" and a missing one becomes an empty string.
            PlayerHud hud = new PlayerHud(player.getString("name"), player.optString("score"), player.optBoolean("active"), player.optString("group"), pots);
            playerBuilder.add(hud);
         }
      }

      // An absent players array leaves the builder empty, and the same sealing step runs either
      // way.
      List<PlayerHud> players = CollectionsKt.build(playerBuilder);
      JSONArray nominateArr = root.optJSONArray("nominate");
      List<NominateChip> nominateBuilder = CollectionsKt.createListBuilder();
      if (nominateArr != null) {
         int chipCount = nominateArr.length();

         for(int i = 0; i < chipCount; ++i) {
            JSONObject o = nominateArr.getJSONObject(i);
            // chosen defaults to false, so only entries that explicitly set it are marked.
            NominateChip chip = new NominateChip(o.getInt("id"), o.getString("label"), o.getString("color"), o.optBoolean("chosen"));
            nominateBuilder.add(chip);
         }
      }

      List<NominateChip> nominate = CollectionsKt.build(nominateBuilder);
      JSONObject decisionObj = root.optJSONObject("decision");
      DecisionState decision;
      // Unlike the lists, this and the following single-object sections are null when missing, so
      // a missing block stays distinguishable from a present but empty one.
      if (decisionObj != null) {
         JSONArray optionsArr = decisionObj.optJSONArray("options");
         List<DecisionOption> optionBuilder = CollectionsKt.createListBuilder();
         if (optionsArr != null) {
            int optionCount = optionsArr.length();

            for(int i = 0; i < optionCount; ++i) {
               JSONObject o = optionsArr.getJSONObject(i);
               DecisionOption option = new DecisionOption(o.getString("id"), o.getString("title"), o.optString("help"));
               optionBuilder.add(option);
            }
         }

         List<DecisionOption> options = CollectionsKt.build(optionBuilder);
         // A decision with no prompt gets an empty string.
         String prompt = decisionObj.optString("prompt");
         decision = new DecisionState(prompt, options);
      } else {
         decision = null;
      }

      JSONObject overObj = root.optJSONObject("over");
      OverState over;
      if (overObj != null) {
         JSONArray rowsArr = overObj.optJSONArray("rows");
         List<OverRow> rowBuilder = CollectionsKt.createListBuilder();
         if (rowsArr != null) {
            int rowCount = rowsArr.length();

            for(int i = 0; i < rowCount; ++i) {
               JSONObject o = rowsArr.getJSONObject(i);
               // win defaults to false, so only rows flagged true count as winners.
               OverRow row = new OverRow(o.getString("name"), o.optString("score"), o.optBoolean("win"));
               rowBuilder.add(row);
            }
         }

         List<OverRow> rows = CollectionsKt.build(rowBuilder);
         String winner = overObj.optString("winner");
         over = new OverState(winner, rows);
      } else {
         over = null;
      }

      JSONObject lobbyObj = root.optJSONObject("lobby");
      LobbyState lobby;
      if (lobbyObj != null) {
         String code = lobbyObj.optString("code");
         String status = lobbyObj.optString("status");
         lobby = new LobbyState(code, status);
      } else {
         lobby = null;
      }

      JSONObject shotClockObj = root.optJSONObject("shotClock");
      ShotClockState shotClock;
      if (shotClockObj != null) {
         int remaining = shotClockObj.optInt("remaining");
         // total defaults to 60 while remaining defaults to 0, so {"remaining":20} gives 20 of 60.
         // seat defaults to 0 and warn to false.
         int total = shotClockObj.optInt("total", 60);
         int seat = shotClockObj.optInt("seat");
         boolean warn = shotClockObj.optBoolean("warn");
         shotClock = new ShotClockState(remaining, total, seat, warn);
      } else {
         shotClock = null;
      }

      JSONObject bannerObj = root.optJSONObject("banner");
      BannerState banner;
      if (bannerObj != null) {
         String text = bannerObj.optString("text");
         // kind falls back to "note" and seq to 0.
         String kind = bannerObj.optString("kind", "note");
         int seq = bannerObj.optInt("seq");
         banner = new BannerState(text, kind, seq);
      } else {
         banner = null;
      }

      // names is only looked up when settings exists, and it is read again below for the two
      // player names.
      JSONArray namesArr = null;
      if (settings != null) {
         namesArr = settings.optJSONArray("names");
      }

      GameSettingsState settingsState;
      if (settings != null) {
         String lang = settings.optString("lang", "de");
         String guides = settings.optString("guides", "ghost");
         boolean sound = settings.optBoolean("sound", true);
         boolean ambience = settings.optBoolean("ambience", true);
         // volume is read as a double, defaults to 0.8 and is narrowed to float.
         float volume = (float)settings.optDouble("volume", 0.8);
         String quality = settings.optString("quality", "auto");
         String location = settings.optString("location", "club");
         String eightRules = settings.optString("eightRules", "wpa");
         String mode = settings.optString("mode", "match");
         int aiLevel = settings.optInt("aiLevel", 2);
         // optString(0, "") yields "" when the array is too short, and the null check covers a
         // settings block without a names array. For example, ["P1"] gives name0 "P1" and name1
         // "".
         String name0 = namesArr != null ? namesArr.optString(0, "") : null;
         if (name0 == null) {
            name0 = "";
         }

         String name1 = namesArr != null ? namesArr.optString(1, "") : null;
         if (name1 == null) {
            name1 = "";
         }

         settingsState = new GameSettingsState(lang, guides, sound, ambience, volume, quality, location, eightRules, mode, aiLevel, name0, name1);
      } else {
         // all fields at their defaults
         settingsState = new GameSettingsState();
      }

      StealthState stealthState;
      if (stealth != null) {
         String stealthMode = stealth.optString("mode", "both");
         String strength = stealth.optString("strength", "subtle");
         stealthState = new StealthState(stealthMode, strength);
      } else {
         // Without a stealth block, the defaulting constructor is used instead of the "both" and
         // "subtle" values above.
         stealthState = new StealthState();
      }

      // Root-level flags default to false and labels to fixed strings, so an empty {} still yields
      // a GameState on the "menu" screen.
      boolean ready = root.optBoolean("ready", false);
      String screen = root.optString("screen", "menu");
      boolean paused = root.optBoolean("paused", false);
      String kind = root.optString("kind", "8ball");
      String mode = root.optString("mode", "match");
      String location = root.optString("location", "club");
      String phase = root.optString("phase", "aim");
      boolean training = root.optBoolean("training", false);
      String midLabel = root.optString("midLabel", "");
      String camLabel = root.optString("camLabel", "");
      String camMode = root.optString("camMode", "aim");
      String lens = root.optString("lens", "");
      boolean canReplay = root.optBoolean("canReplay", false);
      boolean replaying = root.optBoolean("replaying", false);
      boolean canAim = root.optBoolean("canAim", false);
      boolean fineAim = root.optBoolean("fineAim", false);
      boolean pulling = root.optBoolean("pulling", false);
      // power defaults to 0 and is narrowed to float like the other decimals.
      float power = (float)root.optDouble("power", 0.0);
      SpinState spinState;
      if (spin != null) {
         float x = (float)spin.optDouble("x", 0.0);
         float y = (float)spin.optDouble("y", 0.0);
         // With a spin block, elev and minElev default to 5 and maxSpin to 0.7. Without a spin
         // block, the defaulting constructor is used instead of these values.
         float elev = (float)spin.optDouble("elev", 5.0);
         float maxSpin = (float)spin.optDouble("maxSpin", 0.7);
         float minElev = (float)spin.optDouble("minElev", 5.0);
         boolean raised = spin.optBoolean("raised", false);
         spinState = new SpinState(x, y, elev, maxSpin, minElev, raised);
      } else {
         spinState = new SpinState();
      }

      // Each action flag defaults to false when the actions block exists but omits it.
      ActionsState actionsState = actions != null ? new ActionsState(actions.optBoolean("undo"), actions.optBoolean("rerack"), actions.optBoolean("replace"), actions.optBoolean("recall")) : new ActionsState();
      String prompt = root.optString("prompt", "");
      // The second argument is always null here. The argument order must match the GameState
      // constructor exactly, because many neighbouring arguments are Strings or booleans that
      // would swap without any error.
      return new GameState(ready, null, screen, paused, kind, mode, location, phase, training, midLabel, camLabel, camMode, lens, canReplay, replaying, canAim, fineAim, pulling, power, spinState, actionsState, prompt, nominate, decision, banner, players, lobby, over, shotClock, settingsState, stealthState);
   }
}
