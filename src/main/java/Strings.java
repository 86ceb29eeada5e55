import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds every text the screens show and starts MainScreen's game loop.
 */
public class Strings extends MIDlet
{
    /**
     * The menus compare entries by identity, so each entry is a string of its own. 1, 2, 3 and 8
     * are the match's messages; the empty ones are unused.
     */
    public static String texts[] = {
        "Steer the player nearest the ball with 2, 4, 6, 8 or the joystick and kick with 5 or fire: a pass or a shot the way he faces. Without the ball a kick is a tackle. With one player a direction key keeps him running until you press it again.\nPlayer two steers team B with 3, 9, * and # and kicks with 0.\nThe right soft key pauses the match.",
        "GOAL!", "Half time", "Full time",
        "A football game for phones: friendlies, a cup of six teams, training drills and a timed challenge.\nArt and sound are blank placeholders.",
        "Press a key", "OK", "Loading...", "Kick off",
        "Friendly", "Edit team", "Settings", "Training", "Instructions", "About", "Exit",
        "Sound on", "Sound off", "Vibrate on", "Vibrate off", "Players",
        "Match", "vs", "Start match", "Formation",
        "Ends: swapped", "Ends: normal", " minutes", "Wind ", "Ends: random", "No wind",
        "Easy", "Normal", "Hard", "0: change kit", "Ready!", "Choose your team", "Choose opponent",
        "You", "Opp.", "Speed", "Shot", "Tackle",
        "Home kit", "Away kit", "Shirt ", "Shorts ", "Skin ", "Kit colours", "Squad",
        "Your squad", "Choose player", "Goalkeeper", "Defender", "Midfielder", "Forward",
        "Next", "Previous", "Swap", "Cancel", "Swap with...", "Keeper stays",
        "Exhibition", "Pick two teams and watch the computer play them for the set length.",
        "Shooting", "Your forwards against the keeper. Score as often as you can.",
        "Defence", "Your keeper and defenders against their midfielders and forwards.",
        "Attack", "Your midfielders and forwards against the keeper and the defenders.",
        "", "Challenge", "Score past the keeper as often as you can in one minute. Select to start.",
        "High score", "", "", "", "",
        "Cup", "Cup lost", "Cup winners", "New cup", "Play", "Continue cup", "Next match", "Quit",
        "Your team did not win the cup. Better luck next time.",
        "Team", "P", "W", "D", "L", "Pts", "YOU", "Scorers", "Credits",
        "Made by the developers of this game.\nThanks for playing!"
    };
    MainScreen screen;

    public void startApp()
    {
        // startApp runs again after a pause; the screen and its loop are made only once.
        if(screen != null)
            return;
        screen = new MainScreen(this);
        new Thread(screen).start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        if(screen == null)
            return;
        // The settings and the high score are written only here.
        screen.saveRecord("MU0");
        screen.running = false;
    }
}
