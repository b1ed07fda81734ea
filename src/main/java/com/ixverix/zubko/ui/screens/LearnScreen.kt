/*
 * Shows a scrollable list of brace lessons as an accordion, where tapping a card header opens that
 * card's text and at most one card is open at a time. The only shared state is one saveable
 * nullable title. Each card compares that title with its own to choose its arrow icon, content
 * description and body visibility. A tap writes either that title or null, and every card then
 * recomposes against the new value.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.zubko.ui.components.SectionCard
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.theme.DeepNavy
import com.ixverix.zubko.ui.theme.IceBlue
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark

/**
 * Display order follows this list. Titles double as expansion keys, so they must stay unique: two
 * lessons with the same title would open and close together. The eight titles here are all
 * distinct.
 */
private val Lessons = listOf(
    Lesson("🦷", "Zašto nosim protezu?",
        "Proteza polako i nežno pomera tvoje zubiće na pravo mesto. Kada je nosiš redovno, zubići se krećeju malo po malo svaki dan. Ako je preskočiš, oni se vraćaju nazad — a to produžava lečenje!"),
    Lesson("⏰", "Koliko dugo treba da je nosim?",
        "Mobilnu protezu treba nositi između 14 i 16 sati dnevno da bi se postigli optimalni rezultati!\n\nRaspored nošenja tokom dana:\n\uD83C\uDF19 Noću — obavezno celu noć dok spavaš (8 do 10 sati).\n\u2600\uFE0F Danju — još najmanje 4 do 6 sati kod kuće (dok učiš, čitaš ili gledaš TV).\n\nKada se proteza skida?\n\uD83C\uDF7D\uFE0F Tokom jela.\n\u26BD Tokom sporta, naročito kontaktnog.\n\uD83E\uDEA5 Prilikom pranja zuba ili čišćenja same proteze.\n\nZubko Tron broji tvoje minute, pa se ne moraš ti brinuti o tome!"),
    Lesson("\uD83E\uDEE7", "Kako da je očistim?",
        "Operi ruke, skini protezu i operi je mlakom vodom i mekim četkicom (ne običnom pastom — one su pregrube!). Jednom nedeljno je potopi u rastvor za čišćenje proteza. Nikada ne koristi vrelu vodu!"),
    Lesson("💧", "Gde da je čuvam?",
        "Uvek u svojoj kutijici! Kada skineš protezu na trenutak, odmah je stavi u kutijicu — proteze vole da se izgube ili da im se nešto desi kada leže oko stola. Kutijica je njihov mali dom 🏠"),
    Lesson("🍬", "Hrana i proteza",
        "Skini protezu pre svakog obroka. Izbegavaj gazirana pića, mnogo slatkiša i lepljive grickalice — one vole da napadaju i zube i protezu. Voda je uvek dobra opcija!"),
    Lesson("😬", "Šta ako me steže?",
        "Prvih dana je normalno da osećaš pritisak — to je znak da proteza radi! Ako te jako boli duže od 2-3 dana, reci roditeljima i pozovi ortodonta. Prilagođava se isključivo po uputu ortodonta!"),
    Lesson("🗓️", "Termini kod ortodonta",
        "Redovni termini su kao nivoi u igrici — svaki te vodi bliže savršenom osmehu. Zubko će ti podsetiti kada je sledeći termin, a ti samo odnesi protezu sa sobom!"),
    Lesson("😁", "Osmeh sa samopouzdanjem",
        "Mnoga deca nose proteze — nimaš razloga da se stidiš. Naprotiv! Svaka fotografija u tvom dnevniku osmeha pokazuje kako raste tvoj osmeh. Budi ponosan/na na svoj napredak!"),
)

/**
 * Takes no parameters and reads only the file-level Lessons list. Because the expansion state is
 * held with rememberSaveable, the open lesson is restored after activity recreation.
 */
@Composable
fun LearnScreen() {
    // Title of the currently opened lesson, or null when all are collapsed
    var expanded by rememberSaveable { mutableStateOf<String?>(null) }

    // Order matters here. The background comes before verticalScroll, so the fill covers the whole
    // viewport. statusBarsPadding comes after it, so the inset belongs to the scrolled content and
    // scrolls away with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(IceBlue)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // spacedBy also inserts 12dp after this spacer, so the heading sits 8 + 12 = 20dp below
        // the status-bar inset.
        Spacer(Modifier.size(8.dp))
        Text("Edukativni kutak 📚", style = MaterialTheme.typography.headlineMedium, color = DeepNavy)
        Text(
            "Kratke lekcije o protezama — klikni na lekciju da je otvoriš!",
            style = MaterialTheme.typography.bodySmall,
            color = SkyBlueDark.copy(alpha = 0.7f),
        )
        // With the 12dp gaps on both sides, the subtitle and the first card end up 12 + 2 + 12 =
        // 26dp apart.
        Spacer(Modifier.size(2.dp))

        // isOpen is worked out again on each recomposition, so only the card whose title equals
        // expanded shows its body.
        Lessons.forEach { lesson ->
            val isOpen = expanded == lesson.title
            // animateContentSize makes the card grow or shrink smoothly as the body below appears
            // or disappears, instead of jumping in height.
            SectionCard(modifier = Modifier.animateContentSize()) {
                // Only the header row is clickable, so taps on the body text do nothing. Tapping
                // the open header stores null and closes it. Tapping another header replaces the
                // title, which closes the previous card in the same step.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { expanded = if (isOpen) null else lesson.title },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(IceBlue),
                        contentAlignment = Alignment.Center,
                    ) { Text(lesson.emoji, fontSize = 20.sp) }
                    // weight(1f) gives the title all width left after the 42dp badge and the icon.
                    // This keeps the arrow pinned to the right edge while long titles wrap.
                    Text(
                        lesson.title,
                        style = MaterialTheme.typography.titleMedium,
                        color = DeepNavy,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 10.dp),
                    )
                    // The icon and its accessibility label both flip with isOpen, so the label
                    // describes the action a tap will perform.
                    Icon(
                        if (isOpen) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                        contentDescription = if (isOpen) "Zatvori" else "Otvori",
                        tint = SkyBlue,
                    )
                }
                // When isOpen is false, the body is animated out and then removed from
                // composition, so closed cards hold no body text.
                AnimatedVisibility(isOpen) {
                    Text(
                        lesson.body,
                        style = MaterialTheme.typography.bodyMedium,
                        color = SkyBlueDark,
                        modifier = Modifier.padding(top = 10.dp, start = 4.dp),
                    )
                }
            }
        }

        // Together with the last 12dp gap, this leaves 28dp below the final card at the end of the
        // scroll.
        Spacer(Modifier.size(16.dp))
    }
}
