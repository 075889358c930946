/*
 * Builds the feedback home screen, a layout with four option rows that each get an icon from the
 * shared Icons array and route clicks through this fragment. onAttach stores the host activity as
 * the option listener, onActivityCreated binds icons and click handlers, and onClick either opens
 * the app's store page for the first option or hands the tapped row's label, icon view and icon
 * tag to the host. On every view creation after the first, the container fades in.
 */
package com.evnelia.maker.Fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.evnelia.maker.Listeners.OnFeedbackOptionListener
import com.evnelia.maker.R
import com.evnelia.maker.Utils.LocaleHelper

class Fragment_feedback_home : Fragment(), View.OnClickListener {


    /**
     * Set in onAttach from the host context; it stays null only if that context was null.
     */
    internal var mCallback: OnFeedbackOptionListener? = null

    // Fade in the content on every view creation except the first one
    internal var fadeInOnViewCreated: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_home, container, false)
    }


    /**
     * Runs after onViewCreated, so the inflated view exists here and every view!! below relies on
     * that.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LocaleHelper.onCreate(activity)
        (view!!.findViewById<View>(R.id.feedback_option1_icon) as ImageView).setImageResource(Icons[0])
        (view!!.findViewById<View>(R.id.feedback_option2_icon) as ImageView).setImageResource(Icons[1])
        (view!!.findViewById<View>(R.id.feedback_option3_icon) as ImageView).setImageResource(Icons[2])
        (view!!.findViewById<View>(R.id.feedback_option4_icon) as ImageView).setImageResource(Icons[3])
        view!!.findViewById<View>(R.id.feedback_option1)
                .setOnClickListener(this)
        view!!.findViewById<View>(R.id.feedback_option2)
                .setOnClickListener(this)
        view!!.findViewById<View>(R.id.feedback_option3)
                .setOnClickListener(this)
        view!!.findViewById<View>(R.id.feedback_option4)
                .setOnClickListener(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fadeInOnViewCreated starts false, so the first view creation skips the fade and only flips the
        // flag. Every later view creation, such as a return from the back stack, fades the
        // container in.
        if (fadeInOnViewCreated) {
            val fadeIn = AlphaAnimation(0.0f, 1.0f)
            // One-second fade from fully transparent to fully opaque.
            fadeIn.duration = 1000

            val animation = AnimationSet(true)
            animation.addAnimation(fadeIn)

            this.view!!.findViewById<View>(R.id.Container_view).animation = animation
        } else fadeInOnViewCreated = true
    }

    /**
     * A null context casts to the nullable type without error, so the catch only fires for a
     * non-null host that lacks the interface.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            mCallback = context as OnFeedbackOptionListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(context!!.toString() + " must implement OnFeedbackOptionListener")
        }

    }

    override fun onClick(view: View) {
        // Compares the clicked view's id with the first option's id, so only that row opens the
        // market.
        if (view.id == this.view!!.findViewById<View>(R.id.feedback_option1).id) {
            launchMarket(activity)
        } else {
            // Assumes each remaining option is a LinearLayout with its icon at child 0 and its
            // label TextView at child 1.
            val feedbackView = view as LinearLayout
            // Gives the icon a transition name equal to its label text before it is passed to the
            // host.
            ViewCompat.setTransitionName(feedbackView.getChildAt(0), (feedbackView.getChildAt(1) as TextView).text.toString())
            mCallback!!.OnOptionSelected((feedbackView.getChildAt(1) as TextView).text.toString(), feedbackView.getChildAt(0), feedbackView.getChildAt(0).tag.toString())

        }
    }

    fun launchMarket(activity: FragmentActivity?) {
        // Builds a market URI for this app's own package name.
        val uri = Uri.parse("market://details?id=" + activity!!.applicationContext.packageName)
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app can handle the market URI.
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show()
        }

    }

    companion object {

        /**
         * Order matches options one to four; the array is shared by every instance.
         */
        var Icons = intArrayOf(R.drawable.feedback_ic1, R.drawable.feedback_ic2, R.drawable.feedback_ic3, R.drawable.feedback_ic4)
    }
}
