package by.pellarex.stqr.presentation.settings

import android.os.Bundle
import by.pellarex.stqr.databinding.FragmentActivityBinding
import by.pellarex.stqr.presentation.base.activity.BaseActivity

/**
 * Hosts SettingsFragment; back and the up arrow close the screen.
 */
class SettingsActivity : BaseActivity() {

    private lateinit var binding: FragmentActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After a restore the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.container.id, SettingsFragment())
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
