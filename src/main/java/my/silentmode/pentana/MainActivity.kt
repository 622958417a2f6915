package my.silentmode.pentana

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import my.silentmode.pentana.ui.PentanaApp
import my.silentmode.pentana.ui.theme.PentanaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PentanaTheme { PentanaApp() } }
    }
}
