/*
 * Hosts the app's whole navigation: one NavHost holds every screen route, a bottom tab bar sits
 * below it, and an overlay can cover both. AppNavigation collects the script, toast and easter-egg
 * flows from a single ZubkoViewModel, passes that same instance to each screen, and provides the
 * script to all descendants through LocalScript. The route of the current back-stack entry decides
 * both whether the tab bar shows and which tab is highlighted. Tab taps come back through
 * ZubkoBottomBar's onSelect callback into the controller, so the bar holds no navigation state of
 * its own.
 */
package com.ixverix.zubko.ui.navigation

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.components.EasterEggOverlay
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.screens.AboutScreen
import com.ixverix.zubko.ui.screens.CameraScreen
import com.ixverix.zubko.ui.screens.DiaryScreen
import com.ixverix.zubko.ui.screens.HomeScreen
import com.ixverix.zubko.ui.screens.LearnScreen
import com.ixverix.zubko.ui.screens.OnboardingScreen
import com.ixverix.zubko.ui.screens.ProgressScreen
import com.ixverix.zubko.ui.screens.RemindersScreen
import com.ixverix.zubko.ui.screens.RewardsScreen
import com.ixverix.zubko.ui.screens.TransferScreen
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark

/**
 * List order is the left-to-right tab order, and each route string must match a composable(...)
 * route in the NavHost exactly, because both the bar's visibility check and the highlight compare
 * plain strings.
 */
private val BottomItems = listOf(
    BottomItem("home", "Početna", Icons.Rounded.Home),
    BottomItem("progress", "Napredak", Icons.Rounded.Insights),
    BottomItem("diary", "Dnevnik", Icons.Rounded.PhotoLibrary),
    BottomItem("rewards", "Nagrade", Icons.Rounded.EmojiEvents),
    BottomItem("learn", "Saznaj", Icons.Rounded.MenuBook),
)

/**
 * The default comes from viewModel(), so it is scoped to the hosting owner, and every screen below
 * receives this one instance.
 */
@Composable
fun AppNavigation(viewModel: ZubkoViewModel = viewModel(factory = ZubkoViewModel.Factory)) {
    val nav = rememberNavController()
    val context = LocalContext.current
    // Backed by State, so route recomposes on each navigation change; it is null until the NavHost
    // has pushed its first entry.
    val backEntry by nav.currentBackStackEntryAsState()
    val route = backEntry?.destination?.route

    val script by viewModel.script.collectAsStateWithLifecycle()
    val toast by viewModel.toast.collectAsStateWithLifecycle()
    val easterEgg by viewModel.easterEggCelebration.collectAsStateWithLifecycle()

    // The effect restarts only when the toast value changes; a non-null message is shown once and
    // then consumeToast is called, while a null value does nothing.
    LaunchedEffect(toast) {
        toast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeToast()
        }
    }

    // Ask for the notification permission on Android 13+ while it is not granted yet.
    val notifPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* result is ignored */ }
    // Keyed on Unit, so it runs when AppNavigation enters composition, not on every recomposition.
    // The version check is needed because POST_NOTIFICATIONS is a runtime permission only from API
    // 33 (TIRAMISU).
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Read once with no keys, so a profile that appears or disappears later does not move the
    // start destination; a null profile starts at onboarding, any other value at home.
    val start = remember {
        if (viewModel.profile.value != null) "home" else "onboarding"
    }

    CompositionLocalProvider(LocalScript provides script) {
        Column(modifier = Modifier.fillMaxSize().background(IceBlue)) {
            // weight(1f) gives the NavHost all the height the bar does not take, which keeps the
            // bar pinned to the bottom.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                NavHost(
                    navController = nav,
                    startDestination = start,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // popUpTo("onboarding") inclusive removes onboarding from the back stack, so
                    // pressing back on home leaves the app instead of reopening onboarding.
                    composable("onboarding") {
                        OnboardingScreen(viewModel, onDone = {
                            nav.navigate("home") {
                                popUpTo("onboarding") { inclusive = true }
                            }
                        }, onImportClick = { nav.navigate("transfer") })
                    }
                    // Reached from onboarding; a successful import pops up to and including
                    // onboarding, which also removes this transfer entry above it, leaving home
                    // alone on the stack.
                    composable("transfer") {
                        TransferScreen(
                            viewModel,
                            onBack = { nav.popBackStack() },
                            onImportSuccess = {
                                nav.navigate("home") { popUpTo("onboarding") { inclusive = true } }
                            },
                            startWithImport = true,
                        )
                    }
                    composable("home") {
                        HomeScreen(
                            viewModel = viewModel,
                            onOpenReminders = { nav.navigate("reminders") },
                            onOpenAbout = { nav.navigate("about") },
                        )
                    }
                    composable("progress") { ProgressScreen(viewModel) }
                    composable("diary") {
                        DiaryScreen(viewModel, onOpenCamera = { nav.navigate("camera") })
                    }
                    composable("rewards") { RewardsScreen(viewModel) }
                    composable("learn") { LearnScreen() }
                    // Camera, reminders and about are pushed on top of the current screen and
                    // close with popBackStack, which returns to whichever screen opened them.
                    composable("camera") {
                        CameraScreen(viewModel, onClose = { nav.popBackStack() })
                    }
                    composable("reminders") {
                        RemindersScreen(viewModel, onBack = { nav.popBackStack() })
                    }
                    composable("about") {
                        AboutScreen(viewModel, onBack = { nav.popBackStack() })
                    }
                }
            }

            // The bar shows only on the five tab routes; camera, reminders, about, onboarding, transfer and
            // the null route before the first entry hide it.
            AnimatedVisibility(
                visible = route in BottomItems.map { it.route },
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ZubkoBottomBar(
                    currentRoute = route,
                    onSelect = { sel ->
                        if (sel != route) {
                            // Example: stack home → progress; tapping diary pops back to home,
                            // saving progress's state, then pushes diary, giving home → diary.
                            // Tapping progress later restores its saved state through
                            // restoreState, and launchSingleTop prevents a second copy of a tab
                            // already on top.
                            nav.navigate(sel) {
                                popUpTo("home") { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                )
            }
        }
        // Drawn while the flow is true; dismissing it calls consumeEasterEggCelebration.
        if (easterEgg) {
            EasterEggOverlay(onDismiss = { viewModel.consumeEasterEggCelebration() })
        }
    }
}

/**
 * Stateless: the highlight comes only from currentRoute, and a tap only reports the tab's route to
 * onSelect.
 */
@Composable
private fun ZubkoBottomBar(currentRoute: String?, onSelect: (String) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(CloudWhite)
            .navigationBarsPadding(),
    ) {
        // A 1dp divider line across the top edge of the bar, drawn above the tabs.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(BabyBlue.copy(alpha = 0.55f)))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The list is fixed, so each tab keeps its own animateFloatAsState across
            // recompositions. Example: a newly selected tab springs from 1.0 to 1.12 with a bouncy
            // overshoot, so its 26dp icon draws at about 29dp; scale changes only drawing, not
            // layout size, so neighbouring tabs do not shift.
            BottomItems.forEach { item ->
                val selected = currentRoute == item.route
                val scale by animateFloatAsState(
                    targetValue = if (selected) 1.12f else 1.0f,
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
                    label = "tabScale",
                )
                // clickable comes before padding, so the padded area around icon and label is also
                // part of the touch target.
                Column(
                    modifier = Modifier
                        .clickable { onSelect(item.route) }
                        .padding(horizontal = 10.dp, vertical = 2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        item.icon,
                        contentDescription = item.label,
                        modifier = Modifier.size(26.dp).scale(scale),
                        tint = if (selected) SkyBlue else BabyBlue.copy(alpha = 0.9f),
                    )
                    // Uses the app's own Text component, not the Material one; unselected labels
                    // are dimmed to 35% alpha.
                    Text(
                        item.label,
                        color = if (selected) SkyBlueDark else DeepNavy.copy(alpha = 0.35f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
