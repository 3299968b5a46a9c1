/*
 * Lists the profile's categories and adds one from a name, a colour and a CategoryIcon. A blank
 * name is refused by CategoriesViewModel.
 */
package com.ralmeria.planner.ui.categories

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.ui.settings.EnumChoiceRow

private val COLORS = listOf("#1E88E5", "#43A047", "#E53935", "#FB8C00", "#8E24AA", "#546E7A")

@Composable
fun CategoriesScreen(viewModel: CategoriesViewModel) {
    val categories by viewModel.categories.collectAsState()
    var name by remember { mutableStateOf("") }
    var color by remember { mutableStateOf(COLORS.first()) }
    var icon by remember { mutableStateOf(CategoryIcon.PERSONAL) }

    // The form alone is taller than a small screen, so the whole screen scrolls.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Categories", style = MaterialTheme.typography.headlineMedium)
        Column(Modifier.padding(vertical = 8.dp)) {
            categories.forEach { category ->
                Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(16.dp).background(Color(android.graphics.Color.parseColor(category.colorHex))))
                    Text("${category.name} (${category.icon.name.lowercase()})", modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
        OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Category name") })
        EnumChoiceRow("Colour", COLORS, color, labelOf = { it }, onSelect = { color = it })
        EnumChoiceRow("Icon", CategoryIcon.entries, icon, labelOf = { it.name.lowercase() }, onSelect = { icon = it })
        Button(onClick = {
            viewModel.addCategory(name, color, icon)
            name = ""
        }) { Text("Add category") }
    }
}
