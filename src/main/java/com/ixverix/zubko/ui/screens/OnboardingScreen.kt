/*
 * Runs a four-step onboarding flow: a welcome page, name and age, brace type, and a parent email,
 * then it creates the user's profile. OnboardingScreen holds the step index and all four form
 * values in rememberSaveable state. Each step composable only receives values and callbacks and
 * writes changes back through lambdas. canProceed decides whether the bottom button is enabled for
 * the current step. next() either advances the step or, on the last step, saves a UserProfile
 * through the view model and calls onDone.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Cake
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.SpeechBubble
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.ZubkoPose
import com.ixverix.zubko.ui.components.ZubkoTron
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark

/**
 * The list order is the order in which the options are rendered. The chosen string itself is
 * stored as the profile's brace value, so editing an entry changes what gets saved.
 */
private val BraceTypes = listOf(
    "Gornja mobilna proteza",
    "Donja mobilna proteza",
    "Obe proteze",
    "Retajner",
    "Myobrace"
)

/**
 * Each value lives in rememberSaveable state, so the current step and any typed input are restored
 * after recreation. The step index runs from 0 to 3, and the layout, button label and validation
 * all branch on it.
 */
@Composable
fun OnboardingScreen(viewModel: ZubkoViewModel, onDone: () -> Unit, onImportClick: () -> Unit = {}) {
    var step by rememberSaveable { mutableIntStateOf(0) }

    var name by rememberSaveable { mutableStateOf("") }
    // Age starts at 10. It changes only through NameStep's plus and minus buttons, which keep it
    // between 5 and 18.
    var age by rememberSaveable { mutableIntStateOf(10) }
    // An empty string means no brace type is chosen yet, and step 2 stays blocked until one is
    // tapped.
    var brace by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }

    // The name is trimmed before the length check, so " A " counts as one character and fails,
    // while "Ana" passes.
    val nameValid = name.trim().length >= 2
    // Both characters may appear anywhere in the string and in any order, so "a.b@c" passes the
    // check.
    val emailValid = email.contains("@") && email.contains(".")

    // Step 0 never blocks, and every step from 3 onward uses the email check.
    val canProceed = when (step) {
        0 -> true
        1 -> nameValid
        2 -> brace.isNotEmpty()
        else -> emailValid
    }

    // Steps 0 to 2 only increment the index. On step 3, name and email are trimmed before saving,
    // and the age and brace values are passed unchanged.
    fun next() {
        if (step < 3) {
            step++
        } else {
            viewModel.saveProfile(UserProfile(name.trim(), age, brace, email.trim()))
            onDone()
        }
    }

    // imePadding shrinks the content area while the keyboard is open, which keeps the bottom
    // button above it on the text-input steps.
    Box(modifier = Modifier.fillMaxSize().background(IceBlue).statusBarsPadding().imePadding(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 22.dp)
        ) {
            Spacer(modifier = Modifier.height(10.dp))

            // Indikator koraka + dugme "Nazad"
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back button appears from step 1 onward. Its click handler checks step > 0
                // again before decrementing, so the index cannot go below 0.
                if (step > 0) {
                    Box(
                        modifier = Modifier
                            .size(42.dp).clip(CircleShape).background(CloudWhite)
                            .bouncyClick { if (step > 0) step-- },
                        contentAlignment = Alignment.Center
                    ) {
                        androidx.compose.material3.Icon(
                            androidx.compose.material.icons.Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = "Nazad",
                            tint = SkyBlueDark
                        )
                    }
                }
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // There is one pill per step. Pills at or before the current step are filled,
                    // and only the current one is widened. For example, at step 2, pills 0 to 2
                    // are SkyBlue, pill 2 is 26dp wide, and pill 3 is a 10dp BabyBlue dot.
                    repeat(4) { i ->
                        val isFilled = i <= step
                        val width = if (i == step) 26.dp else 10.dp
                        Box(modifier = Modifier.padding(horizontal = 4.dp).size(width = width, height = 10.dp).clip(CircleShape).background(if (isFilled) SkyBlue else BabyBlue))
                    }
                }
                // On step 0 the back button is absent, so this 42dp spacer gives the Row the same
                // height it has when the button is shown.
                if (step == 0) Spacer(modifier = Modifier.size(42.dp))
            }

            // Animirani sadržaj pojedinačnih koraka
            AnimatedContent(
                targetState = step,
                modifier = Modifier.weight(1f),
                transitionSpec = {
                    if (targetState > initialState) {
                        (slideInHorizontally(animationSpec = tween(320)) { it / 3 } + fadeIn(tween(320))) togetherWith
                            (slideOutHorizontally(animationSpec = tween(320)) { -it / 3 } + fadeOut(tween(220)))
                    } else {
                        (slideInHorizontally(animationSpec = tween(320)) { -it / 3 } + fadeIn(tween(320))) togetherWith
                            (slideOutHorizontally(animationSpec = tween(320)) { it / 3 } + fadeOut(tween(220)))
                    }
                },
                label = "onboardingSteps"
            ) { currentStep ->
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The lambda's currentStep is used rather than step, so content that is animating
                // out keeps rendering its own step.
                when (currentStep) {
                    0 -> WelcomeStep()
                    1 -> NameStep(name, age, onNameChange = { name = it }, onAgeChange = { age = it })
                    2 -> BraceStep(brace) { brace = it }
                    // The hint appears only once something has been typed and the email check
                    // fails, so an empty field shows no error.
                    3 -> EmailStep(email, showHint = email.isNotBlank() && !emailValid) { email = it }
                }
            }
            }

            // The import link is offered only on the welcome step and is handed off to the caller
            // through onImportClick.
            if (step == 0) {
                Text(
                    text = "Već koristiš Zubko? Uvezi podatke sa starog telefona",
                    modifier = Modifier.fillMaxWidth().bouncyClick(onImportClick).padding(bottom = 12.dp),
                    color = SkyBlueDark,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The button's enabled flag is bound to canProceed, and its label switches on the
            // final step, where next() saves the profile.
            GradientButton(
                text = if (step == 3) "Kreiraj moj Zubko!  🎉" else "Nastavi",
                enabled = canProceed,
                onClick = { next() },
                modifier = Modifier.padding(bottom = 24.dp)
            )
        }
    }
}

// ————————————————————————— Koraci —————————————————————————

@Composable
private fun WelcomeStep() {
    Spacer(modifier = Modifier.height(30.dp))
    ZubkoTron(190.dp)
    Spacer(modifier = Modifier.height(20.dp))
    Text(
        text = "Zdravo! Ja sam Zubko Tron 🤖",
        style = MaterialTheme.typography.headlineMedium,
        color = DeepNavy,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(12.dp))
    SpeechBubble(
        text = "Biću ti partner u terapiji — podsetiću te da staviš, skineš i očistiš protezu, brojaćemo tvoje minute i osvajaćemo bedževe zajedno! 🦷✨",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = "ZUBKO · Pametni asistent za nošenje mobilne proteze",
        style = MaterialTheme.typography.bodySmall,
        color = SkyBlueDark,
        textAlign = TextAlign.Center
    )
}

/**
 * Shows the name field and the age picker. The typed text is passed up untrimmed; trimming happens
 * only in the parent's validation and when the profile is saved.
 */
@Composable
private fun NameStep(name: String, age: Int, onNameChange: (String) -> Unit, onAgeChange: (Int) -> Unit) {
    Spacer(modifier = Modifier.height(30.dp))
    Text("Kako se zoveš? 😊", style = MaterialTheme.typography.headlineMedium, color = DeepNavy, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(18.dp))

    OutlinedTextField(
        value = name,
        onValueChange = onNameChange,
        placeholder = { Text("Tvoje ime") },
        leadingIcon = { Icon(Icons.Rounded.Person, contentDescription = null, tint = SkyBlue) },
        singleLine = true,
        shape = RoundedCornerShape(18.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = CloudWhite,
            unfocusedContainerColor = CloudWhite,
            focusedBorderColor = SkyBlue,
            unfocusedBorderColor = BabyBlue
        ),
        modifier = Modifier.fillMaxWidth()
    )

    Spacer(modifier = Modifier.height(18.dp))
    Text("Koliko imaš godina?", style = MaterialTheme.typography.titleMedium, color = DeepNavy)
    Spacer(modifier = Modifier.height(10.dp))
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The bound check runs before the callback, so at 5 a tap does nothing. The same applies
        // to plus at 18, which keeps age within 5 to 18 when it starts at the default of 10.
        AgeButton("−") { if (age > 5) onAgeChange(age - 1) }
        Box(
            modifier = Modifier.padding(horizontal = 20.dp).size(width = 110.dp, height = 64.dp).clip(RoundedCornerShape(18.dp)).background(CloudWhite),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(age.toString(), style = MaterialTheme.typography.headlineSmall, color = SkyBlueDark)
                Icon(Icons.Rounded.Cake, contentDescription = null, tint = BabyBlue, modifier = Modifier.size(14.dp))
            }
        }
        AgeButton("+") { if (age < 18) onAgeChange(age + 1) }
    }
}

/**
 * Renders a round tappable button with a text symbol. Both age buttons use it, and all range
 * checks happen in the caller's lambda.
 */
@Composable
private fun AgeButton(symbol: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier.size(56.dp).clip(CircleShape).background(SkyBlue).bouncyClick { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(symbol, color = CloudWhite, fontSize = 28.sp)
    }
}

/**
 * Renders one selectable row per entry in BraceTypes. Selection is decided by comparing strings
 * with the parent's brace value, so at most one row is highlighted, and none while the value is
 * empty.
 */
@Composable
private fun BraceStep(selected: String, onSelect: (String) -> Unit) {
    Spacer(modifier = Modifier.height(24.dp))
    Icon(Icons.Rounded.MedicalServices, contentDescription = null, tint = SkyBlue, modifier = Modifier.size(44.dp))
    Spacer(modifier = Modifier.height(10.dp))
    Text("Koju protezu nosiš? 🦷", style = MaterialTheme.typography.headlineMedium, color = DeepNavy, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(16.dp))

    BraceTypes.forEach { type ->
        val isSelected = type == selected
        Box(
            modifier = Modifier
                .padding(vertical = 6.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(if (isSelected) SkyBlue else CloudWhite)
                .bouncyClick { onSelect(type) }
                .padding(horizontal = 18.dp, vertical = 16.dp)
        ) {
            // A selected row shows a check mark prefix and switches to inverted colours. Tapping
            // an already selected row just sends the same value again.
            Text(
                text = if (isSelected) "✓  $type" else type,
                style = MaterialTheme.typography.titleSmall,
                color = if (isSelected) CloudWhite else DeepNavy
            )
        }
    }
}

/**
 * Shows the parent email field. Validity is computed by the parent and arrives as showHint, so
 * this composable only shows or hides the error line.
 */
@Composable
private fun EmailStep(email: String, showHint: Boolean, onEmailChange: (String) -> Unit) {
    Spacer(modifier = Modifier.height(30.dp))
    ZubkoTron(120.dp, pose = ZubkoPose.CHEER)
    Spacer(modifier = Modifier.height(14.dp))
    Text("Email tvojih roditelja 📧", style = MaterialTheme.typography.headlineMedium, color = DeepNavy, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(10.dp))
    SpeechBubble(
        text = "Svake nedelje šaljem izveštaj o tvom napretku roditeljima — tako će videti koliko si bio disciplinovan! 📊",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(modifier = Modifier.height(16.dp))

    // The supportingText slot is always supplied but emits text only when showHint is true.
    OutlinedTextField(
        value = email,
        onValueChange = onEmailChange,
        placeholder = { Text("Email adresa") },
        leadingIcon = { Icon(Icons.Rounded.Email, contentDescription = null, tint = SkyBlue) },
        singleLine = true,
        shape = RoundedCornerShape(18.dp),
        supportingText = {
            if (showHint) Text(
                "Unesi ispravnu adresu, npr. roditelj@email.com",
                color = Color(0xFFE5607A),
                style = MaterialTheme.typography.bodySmall
            )
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = CloudWhite,
            unfocusedContainerColor = CloudWhite,
            focusedBorderColor = SkyBlue,
            unfocusedBorderColor = BabyBlue
        ),
        modifier = Modifier.fillMaxWidth()
    )
}
